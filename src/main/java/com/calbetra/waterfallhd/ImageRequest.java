/*
 * Carries one pending image delivery from ImageCache back to its view on the main thread.
 */
package com.calbetra.waterfallhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An ImageView waiting for the image at an asset path. The view's tag holds the path it waits
 * for; a view that has been rebound to another path is left alone.
 */
public final class ImageRequest {
    private final ImageView view;
    private final String path;

    public ImageRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void deliver(BitmapDrawable drawable) {
        // The comparison starts from path, so a null or cleared tag simply fails to match.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag makes a second delivery of the same path do nothing.
            view.setTag(null);
        }
    }
}
