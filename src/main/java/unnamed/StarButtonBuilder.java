package unnamed;

import android.content.Context;

import com.varunest.sparkbutton.SparkButton;

/**
 * Builds the animated rate button: its images, the image size in pixels and the two colours of
 * its pulse.
 */
public class StarButtonBuilder {
    public Context context;
    public int activeImage;
    public int inactiveImage;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;

    public StarButtonBuilder(Context context) {
        this.context = context;
    }

    public StarButtonBuilder setActiveImage(int activeImage) {
        this.activeImage = activeImage;
        return this;
    }

    public StarButtonBuilder setInactiveImage(int inactiveImage) {
        this.inactiveImage = inactiveImage;
        return this;
    }

    public StarButtonBuilder setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public StarButtonBuilder setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public StarButtonBuilder setSecondaryColor(int secondaryColor) {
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
