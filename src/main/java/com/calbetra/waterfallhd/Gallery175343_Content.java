/*
 * Opens one full photo of Gallery175343. onCreate reads the tapped position from the intent, maps
 * it through the Gallery175343_photo_files array to an asset path and asks ImageCache for that
 * path. A cached image is shown at once; otherwise ImageRequest sets it later on the main thread,
 * matched by the view's tag.
 */
package com.calbetra.waterfallhd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * This activity shows one full photo of the gallery, at the index the thumbnail screen passes.
 */
public class Gallery175343_Content extends AndromoActivity {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery175343_activity_title);

        // Gallery175343 puts the tapped position under "index_position".
        int index = getIntent().getIntExtra("index_position", 0);
        // A missing extra gives 0, the first photo; any index outside this array makes the lookup
        // throw.
        String[] files = getResources().getStringArray(R.array.Gallery175343_photo_files);
        String path = "Gallery175343/gallery_860858_708064_175343/" + files[index];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before loading, so a delivery from the decoder thread sees that this view
        // still waits for path.
        photo.setTag(path);
        final BitmapDrawable bitmap = ImageCache.getInstance(this).loadDrawable(path, new ImageRequest(photo, path));
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
            // Clearing the tag marks the view as served, the same end state ImageRequest.deliver
            // leaves.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175343_activity_title);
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
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The one parent is the gallery screen; ParentChecker loads it by this name to decide
        // whether the Up arrow is shown.
        return new String[]{Gallery175343.class.getName()};
    }

    @Override
    protected boolean isToolbarEnabled() {
        // True keeps the title bar, which setToolbarTitle and the Up arrow need.
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
}
