/*
 * Sets an image view's drawable to the picture with the given resource id, fetched from the given
 * resources.
 */
package com.sydatra.naik.hashamdev;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads a screen's background picture.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void loadImage(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
