/*
 * Shows the gallery's thumbnails in a RecyclerView, either a square-cell grid sized to the screen
 * or a list, and opens a detail activity when a thumbnail is tapped. A long press opens a context
 * menu whose entries let the user set the photo as wallpaper or share it. For wallpaper,
 * onContextItemSelected checks storage permission and parks the chosen index in pendingPosition,
 * and then it or onRequestPermissionsResult calls setAsWallpaper. That method copies the asset to
 * the public Pictures folder through exportPhotoToStorage, resolves a media store URI and launches
 * a "set as" chooser. If no chooser can start, it falls back to writing the asset straight into
 * WallpaperManager. The wallpaperPending flag links those direct writes to WallpaperReceiver,
 * which is registered in onCreate and unregistered in onDestroy and shows a success toast when the
 * system reports the change.
 */
package com.calbetra.waterfallhd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This activity shows thumbnails for all the images in a gallery.
 */
public class Gallery175343 extends AndromoActivity implements PhotoClickListener {
    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the id hasn't been fetched yet; onCreate then asks GalleryIdProvider for it.
     */
    int galleryId = -1;
    private int selectedIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager write and reset on failure;
     * WallpaperReceiver shows its success toast only while this is true and then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * If true allow the user to set the wallpaper for the app.
     */
    private static boolean canSetWallpaper = !BuildFeatures.isWallpaperDisabled();
    /**
     * If true allow the user to share wallpapers.
     */
    private static boolean canShare = true;
    /**
     * One instance for the activity's lifetime, so the unregisterReceiver call in onDestroy
     * matches the registerReceiver call in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both stay 0 until onCreate measures the display; itemSize becomes the square cell edge in
     * pixels.
     */
    private int itemSize = 0;
    private int columnCount = 0;
    // 0: list, 1: grid
    private int layoutType = 1;

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175343_activity_title);
    }

    /**
     * Get the asset path of the actual wallpaper image file.
     * @param index The index of the photo in the gallery.
     * @return The asset path of the actual image, not the thumbnail.
     */
    private String getPhotoPath(int index) {
        // An empty string means the index has no full-size image, and callers test for it. The
        // index must lie within the photo files array or the lookup throws. Example: an entry
        // "falls.jpg" yields "Gallery175343/gallery_860858_708064_175343/falls.jpg".
        String path = "";
        String[] files = getResources().getStringArray(R.array.Gallery175343_photo_files);
        if (!"".equals(files[index])) {
            path = "Gallery175343/gallery_860858_708064_175343/" + files[index];
        }
        return path;
    }

    /**
     * Copies a gallery photo into the public pictures folder and asks the media scanner to index it.
     * @param index The index of the photo in the gallery.
     * @param asWallpaper If true the copy is named "wallpaper", else it keeps the asset's name.
     * @return The file URI of the copy, or null if the photo has no path.
     */
    private Uri exportPhotoToStorage(int index, boolean asWallpaper) {
        String path = getPhotoPath(index);
        File outputFile = null;
        // With no asset path nothing is written and null is returned.
        if (path != "") {
            // The asset path is parsed only so its last segment can serve as the file name.
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "falls.jpg" gives ".jpg", and a name without a dot
                // gives "".
                String extension = fileName != null && fileName.contains(".")
                        ? fileName.substring(fileName.lastIndexOf(".")) : "";
                // Wallpaper copies take the base name "wallpaper" and keep the asset's extension,
                // so "falls.png" becomes "wallpaper.png" before de-duplication; a missing name
                // becomes "wallpaper.jpg".
                if (asWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From FROYO on, the platform's public Pictures directory is used; older builds
                // assemble the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Waterfall Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Waterfall Wallpapers");
                }
                if (!directory.exists()) {
                    // If the folder still can't be created, opening the output file throws an
                    // IOException, which the catch below handles.
                    directory.mkdirs();
                }
                String outputPath = directory.getAbsolutePath();
                if (outputPath != null) {
                    outputPath = getUniqueFileUri(outputPath, fileName, extension);
                }
                Uri outputUri;
                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed, so such a photo
                        // ends in the catch below instead of being copied.
                        copyAssetToFile(getResources().getAssets().openFd(path), outputFile);
                        // The scan request makes the new file visible to the media store and to
                        // gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed, but outputUri is still returned to the
                        // caller.
                        outputFile.delete();
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    /**
     * Builds a file URI in the directory that doesn't collide with an existing file, appending a
     * counter to the base name when needed.
     */
    private static String getUniqueFileUri(String directory, String baseName, String extension) {
        // The bare name is tried first, then a counter starting at 1 is appended. Example: with
        // wallpaper.jpg and wallpaper1.jpg present, the result ends in wallpaper2.jpg.
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in finally. Any
     * IOException is logged and rethrown so the caller can delete the partial output.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read are written, because the last chunk usually fills just part
                // of the buffer.
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Sets the photo at this gallery index as wallpaper. It hands the photo to another app when it
     * can and writes it itself otherwise. Callers must already hold storage write permission,
     * since the chooser route writes to public storage.
     */
    private void setAsWallpaper(final int index) {
        if (!canSetWallpaper) {
            // This shouldn't happen
            return;
        }
        InputStream imageStream;
        String path;
        // On GINGERBREAD and later, or where the helper supports the legacy chooser, the photo
        // goes to an outside app; otherwise the asset is written directly through
        // WallpaperManager.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isLegacyChooserSupported()) {
            if (canSetWallpaper) {
                // Need to put this wallpaper in shared storage so an outside application can access it.
                path = getPhotoPath(index);
                if (path != "") {
                    // canSetWallpaper is true at this point, so the exported copy is always named
                    // "wallpaper".
                    Uri tempUri = exportPhotoToStorage(index, canSetWallpaper);
                    String filePath = tempUri.getPath();
                    File target = new File(filePath);
                    // The absolute path is the key matched against the media store's DATA column.
                    filePath = target.getAbsolutePath();
                    Uri mediaUri;
                    // Check if the image is already known to the media store
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Produces a content URI such as EXTERNAL_CONTENT_URI/42 for row id 42.
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    } else if (target.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        mediaUri = null;
                    }
                    // The cursor is closed after either branch has read what it needs.
                    if (c != null) {
                        c.close();
                    }
                    if (mediaUri != null) {
                        // ATTACH_DATA with an image type reaches apps that offer "set as" actions.
                        // The URI grant flags let the chosen app open the content URI.
                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAs.setDataAndType(mediaUri, "image/*");
                        setAs.putExtra("mimeType", "image/*");
                        setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // When no activity can start, WallpaperHelper's fallback takes
                            // priority; only without one is the asset written directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.openFallback(this);
                            } else {
                                // Fall back on setting the wallpaper directly.
                                try {
                                    if (path != "") {
                                        try {
                                            // The flag is raised before setStream, so the
                                            // wallpaper-changed broadcast that follows finds it
                                            // set and the receiver shows the success toast.
                                            wallpaperPending = true;
                                            imageStream = getResources().getAssets().open(path);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(imageStream);
                                            imageStream.close();
                                        } catch (IOException e1) {
                                            // Resetting the flag keeps a later, unrelated
                                            // wallpaper change from showing the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Direct route for builds without chooser support; it matches the fallback inside the
            // chooser branch.
            path = getPhotoPath(index);
            if (path != "") {
                try {
                    wallpaperPending = true;
                    imageStream = getResources().getAssets().open(path);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(imageStream);
                    imageStream.close();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        try {
            // The detail activity is looked up by name. If the class can't be loaded the tap does
            // nothing, because the exception is swallowed.
            Class<?> contentClass = Class.forName("com.calbetra.waterfallhd.Gallery175343_Content");
            final Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP reuses an existing detail activity in the task and clears whatever sits
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels under the "index_position" extra.
            intent.putExtra("index_position", index);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Set to 2 before a permission request; onRequestPermissionsResult matches that value in its
     * case 2.
     */
    int permissionRequestCode;

    /**
     * The gallery index waiting for the permission answer; onRequestPermissionsResult passes it to
     * setAsWallpaper.
     */
    private int pendingPosition;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a chooser for sharing the photo through the asset content provider.
     * @return The chooser intent, or null if sharing isn't possible.
     */
    private Intent shareActivity(int index) {
        // Returns null when sharing is off or the photo has no path, and the caller then falls
        // through without starting anything.
        if (!canShare) {
            return null;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed at image/jpeg whatever the asset's extension.
        sendIntent.setType("image/jpeg");
        String path = getPhotoPath(index);
        if (path == "") {
            return null;
        }
        // The receiving app reads the asset through this authority's content provider rather than
        // from a copy, so sharing skips the storage permission check that setting the wallpaper
        // needs.
        sendIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://com.calbetra.waterfallhd.provider.FileAssetProvider/" + path));
        return Intent.createChooser(sendIntent, getString(R.string.share_using));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action (1
        // wallpaper, 3 share); both are set in ThumbnailViewHolder.onCreateContextMenu.
        final int itemId = item.getItemId();
        // An item id of RecyclerView.NO_POSITION comes from a holder with no adapter position;
        // such items go to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as Wallpaper
                    if (canSetWallpaper) {
                        // Both fields are stored before any request so the permission callback can
                        // finish the job for the same item.
                        permissionRequestCode = 2;
                        pendingPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale is due, the explanation dialog
                            // comes first. Its two buttons share a listener, and only OK goes on
                            // to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String permissionExplanation =
                                        getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener warningListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    ActivityCompat.requestPermissions(
                                                            Gallery175343.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                }
                                            }
                                        };
                                Dialog dialog = new AlertDialog.Builder(this)
                                        .setMessage(permissionExplanation)
                                        .setPositiveButton(android.R.string.ok, warningListener)
                                        .setNegativeButton(android.R.string.cancel, warningListener).create();
                                dialog.show();
                                // The event is consumed now, and the wallpaper is set later in
                                // onRequestPermissionsResult if the permission is granted.
                                return true;
                            } else {
                                ActivityCompat.requestPermissions(
                                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                return true;
                            }
                        }
                        // The permission is already held, so the wallpaper is set immediately.
                        setAsWallpaper(pendingPosition);
                        return true;
                    }
                    // Breaking out still reaches the return true below, so the selection counts as
                    // handled even when wallpaper setting is off.
                    break;
                // Group 2 has no action here but is still reported as handled.
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        final Intent shareIntent = shareActivity(itemId);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    // If the share chooser can't be built, the event is still consumed by the
                    // return below.
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        // NO_POSITION items and the group ids this switch doesn't handle go to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listening for system wallpaper changes lets WallpaperReceiver confirm direct writes;
        // onDestroy removes the registration.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        // The gallery id is looked up only while it still holds the -1 default.
        if (galleryId == -1) {
            galleryId = GalleryIdProvider.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery175343_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The cell edge starts at a third of the shorter screen side, and columns are rounded
            // up to cover the width. Example: 1000x1600 gives min(333, 533) = 333, then 1000 / 333
            // = 3, which is below 3.003 and so becomes 4 columns of 250 px. A 1080x1920 screen
            // gives 3 columns of 360 px.
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            final int screenWidth = display.getWidth();
            final int screenHeight = display.getHeight();
            itemSize = Math.min(screenWidth / 3, screenHeight / 3);
            columnCount = screenWidth / itemSize;
            if (columnCount < (double) screenWidth / itemSize) {
                columnCount++;
            }
            // The edge is recomputed so the whole columns span the width, with the
            // integer-division remainder dropped.
            itemSize = screenWidth / columnCount;
            // The recycler's own size doesn't depend on its contents, so adapter changes don't
            // trigger a full relayout.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is both the context and the click listener, so taps reach onItemClick.
            adapter = new ThumbnailAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout bannerLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same banner load.
        AdBanner.load(this, bannerLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout bannerLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, bannerLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Code 2 is the wallpaper request. On a grant the parked index is set as wallpaper; on a
        // denial or an empty result nothing happens.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isParentReachable() {
        // Reads the static checker shared by all instances.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * This class is used to inflate view holders and populate them.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        /**
         * Fetched once per adapter from ImageCache.getInstance.
         */
        private ImageCache imageLoader = null;
        /**
         * The thumbnail file list. Its positions are the same indices that getPhotoPath uses to
         * pick the full-size images.
         */
        int arrayResId = R.array.Gallery175343_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;

        private int itemWidth; // The width to make each item

        private PhotoClickListener clickListener;

        public ThumbnailAdapter(Context context, int itemWidthPx, PhotoClickListener clickListener) {
            super();
            inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            itemWidth = itemWidthPx;
            this.clickListener = clickListener;
        }


        @Override
        public final int getItemCount() {
            // The thumbnail array alone decides how many cells exist.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;

            if (holder != null && holder.thumbnail != null) {
                // Thumbnails live in the same asset folder as the full-size photos.
                String path = "Gallery175343/gallery_860858_708064_175343/" + photoFiles[i];
                final ImageRequest imageRequest = new ImageRequest(holder.thumbnail, path);
                // The tag records the path the view is waiting for, and it is cleared when
                // loadDrawable returns a drawable at once.
                holder.thumbnail.setTag(path);
                final BitmapDrawable bitmap = imageLoader.loadDrawable(path, imageRequest);
                if (bitmap != null) {
                    holder.thumbnail.setImageDrawable(bitmap);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without attaching to the parent; the holder then makes the thumbnail
            // square.
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailViewHolder(view, itemWidth, clickListener);
        }

        /**
         * A ViewHolder that displays a thumbnail image
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View v, int itemWidth, PhotoClickListener clickListener) {
                super(v);
                this.clickListener = clickListener;
                v.setOnClickListener(this);
                // The flags are read when each holder is built, so a long press opens a menu only
                // if at least one action is enabled.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is sized as an itemWidth by itemWidth square so the grid cells
                    // match the column width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and it is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo
                    menuInfo) {
                // Each entry's item id is the adapter position and its group id is the action,
                // matching onContextItemSelected's switch, which sends NO_POSITION entries to the
                // superclass.
                final int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    /**
     * This class is used to detect when the system wallpaper has changed.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            // The toast appears only for writes this activity started directly; chooser-based
            // changes never raise the flag.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
