/*
 * Stand-in for the sparkbutton library's com.varunest.sparkbutton.SparkButton (not served on Maven
 * Central). An image button; playAnimation() plays its pulse: the button swells and shrinks back while a
 * circle in the primary colour ringed in the secondary colour shows behind the active image.
 * SparkButtonBuilder sets its images, image size and colours.
 */
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    public static final long PULSE_HALF_MS = 200;

    public int activeImage;
    public int inactiveImage;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;
    public boolean pulsing = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SparkButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Plays the pulse animation once. */
    public void playAnimation() {
        pulsing = true;
        setImageResource(activeImage);
        invalidate();
        animate().scaleX(1.25f).scaleY(1.25f).setDuration(PULSE_HALF_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(PULSE_HALF_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        pulsing = false;
                        setImageResource(inactiveImage);
                        invalidate();
                    }
                });
            }
        });
    }

    /** The image keeps imageSize pixels in the middle of the button. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int horizontal = Math.max(0, (w - imageSize) / 2);
        int vertical = Math.max(0, (h - imageSize) / 2);
        setPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pulsing) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(primaryColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.8f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.1f);
            paint.setColor(secondaryColor);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.9f, paint);
        }
        super.onDraw(canvas);
    }
}
