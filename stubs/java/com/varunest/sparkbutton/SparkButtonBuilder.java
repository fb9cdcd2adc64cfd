/*
 * Stand-in for the sparkbutton library's com.varunest.sparkbutton.SparkButtonBuilder (not served on
 * Maven Central). Builds a SparkButton: its images, the image size in pixels and the two colours of
 * its pulse.
 */
package com.varunest.sparkbutton;

import android.content.Context;

public class SparkButtonBuilder {
    public Context context;
    public int activeImage;
    public int inactiveImage;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;

    public SparkButtonBuilder(Context context) {
        this.context = context;
    }

    public SparkButtonBuilder setActiveImage(int activeImage) {
        this.activeImage = activeImage;
        return this;
    }

    public SparkButtonBuilder setInactiveImage(int inactiveImage) {
        this.inactiveImage = inactiveImage;
        return this;
    }

    public SparkButtonBuilder setImageSizePx(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public SparkButtonBuilder setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public SparkButtonBuilder setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        return this;
    }

    public SparkButton build() {
        SparkButton button = new SparkButton(context);
        button.activeImage = activeImage;
        button.inactiveImage = inactiveImage;
        button.imageSize = imageSize;
        button.primaryColor = primaryColor;
        button.secondaryColor = secondaryColor;
        button.setImageResource(inactiveImage);
        return button;
    }
}
