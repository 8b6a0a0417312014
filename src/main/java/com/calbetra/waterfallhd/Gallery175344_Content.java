/*
 * Shows the photo of Gallery175344 at the position passed in index_position. The path is built
 * from the gallery's asset folder and the matching entry of Gallery175344_photo_files, then handed
 * to ImageCache together with an ImageRequest for the photo view. The base class has already set
 * the layout and title bar, and it shows Up only when Gallery175344 loads.
 */
package com.calbetra.waterfallhd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen that shows one full photo of the gallery, at the index Gallery175344 passes.
 */
public class Gallery175344_Content extends AndromoActivity {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery175344_activity_title);

        final int position = getIntent().getIntExtra("index_position", 0);
        // For example, position 1 with the entry b.jpg gives
        // Gallery175344/gallery_860858_708064_175344/b.jpg; a position past the end of the array
        // throws.
        final String path = "Gallery175344/gallery_860858_708064_175344" + "/"
                + getResources().getStringArray(R.array.Gallery175344_photo_files)[position];
        ImageView photoImage = findViewById(R.id.photo);
        // Tagged with the path it waits for, as the thumbnails are.
        photoImage.setTag(path);
        // This returns null on a cache miss, and the decoded image then arrives through the
        // ImageRequest.
        final BitmapDrawable drawable = ImageCache.getInstance(this).loadDrawable(path, new ImageRequest(photoImage, path));
        if (drawable != null) {
            photoImage.setImageDrawable(drawable);
            // With the tag cleared, ImageRequest.deliver no longer matches this view.
            photoImage.setTag(null);
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175344_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // ParentChecker tries to load this class name; if that works, the Up arrow is shown.
        return new String[]{Gallery175344.class.getName()};
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // The title bar stays on, so the title set in onCreate and the Up arrow have an action bar
        // to use.
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
