/*
 * Loads the Gallery175345 photo at the position given by the intent and puts it into the photo
 * view of photo_content. The image comes from ImageCache, either at once from memory or later on
 * the main thread, where ImageRequest checks the view's tag before setting it. Title bar and Up
 * arrow come from the base class, using the hooks below.
 */
package com.calbetra.waterfallhd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Full-size view of one gallery photo, opened from a thumbnail of Gallery175345.
 */
public class Gallery175345_Content extends AndromoActivity {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery175345_activity_title);
        // The index comes from the "index_position" extra that onItemClick puts.
        int position = getIntent().getIntExtra("index_position", 0);
        // The position indexes this array directly; it must be below its length, and 0 is used
        // when the extra is absent.
        String[] files = getResources().getStringArray(R.array.Gallery175345_photo_files);
        String path = "Gallery175345/gallery_860858_708064_175345/" + files[position];
        ImageView photoView = findViewById(R.id.photo);
        // The tag records the awaited path, so a late delivery can tell that this view still wants
        // it.
        photoView.setTag(path);
        BitmapDrawable cachedDrawable = ImageCache.getInstance(this).loadDrawable(path, new ImageRequest(photoView, path));
        if (cachedDrawable != null) {
            photoView.setImageDrawable(cachedDrawable);
            // A cached hit is set here, and clearing the tag leaves the view as
            // ImageRequest.deliver would.
            photoView.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_content);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175345_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Gallery175345 is the only parent; its class name is loaded by ParentChecker to decide
        // whether Up is shown.
        return new String[]{Gallery175345.class.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery175345_Content.parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        // The action bar must exist for the title and the Up arrow set up in onCreate.
        return true;
    }
}
