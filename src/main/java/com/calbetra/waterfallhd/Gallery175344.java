/*
 * Shows the bundled photos as a grid of thumbnails, opens a detail screen when one is tapped, and
 * offers a long-press menu to share a photo or set it as wallpaper. The nested adapter builds
 * thumbnails from asset paths listed in a string-array resource. Its view holders report taps and
 * build context menus whose item ids are adapter positions. A wallpaper request first needs
 * write-storage permission, so the position is kept in pendingPosition across the permission
 * dialog and the permission result callback. Setting a wallpaper copies the asset to public
 * storage, registers it with the media store and offers a "set as" chooser, or writes the asset
 * straight to WallpaperManager; wallpaperPending, shared with a receiver registered in onCreate
 * and unregistered in onDestroy, controls the success toast.
 */
package com.calbetra.waterfallhd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery175344 extends AndromoActivity implements PhotoClickListener {
    /**
     * Context menu group ids. onContextItemSelected chooses the action by group and reads the
     * photo position from the item id.
     */
    private static final int CONTEXT_GROUP_ID_WALLPAPER = 1;
    private static final int CONTEXT_GROUP_ID_SHARE = 3;
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;
    /**
     * Both flags are static so the static nested view holder can read them when deciding whether
     * to attach a context menu and which entries to add.
     */
    private static boolean wallpaperEnabled = !BuildFeatures.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ContentAdapter adapter;
    int galleryId = -1;
    /**
     * Request code for the storage permission request. It is set to 2 before asking, which is the
     * case onRequestPermissionsResult handles; StoragePermissionListener reads it for the request
     * made from the rationale dialog.
     */
    int pendingRequestCode;
    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by
     * WallpaperChangeReceiver, so the success toast shows once per direct write.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Position of the photo waiting on the permission outcome; read by onRequestPermissionsResult
     * after a grant.
     */
    private int pendingPosition;
    /**
     * Both computed in onCreate: the thumbnail side in pixels and the grid column count.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    private int layoutType = LAYOUT_GRID;

    /**
     * Copies the asset into a public Pictures subfolder under a name no existing file uses, then
     * asks the media scanner to index it. Returns null when the asset entry is empty. The Uri is
     * assigned before the copy, so it is returned even if the copy throws, and a partial copy is
     * deleted; callers should check that the file exists.
     */
    private Uri saveImageToStorage(int position, boolean isWallpaper) {
        final String assetPath = getAssetPath(position);
        String assetFileName = "";
        String assetExtension = "";
        File sharePath;
        Uri externalPath = null;

        if (assetPath == "") return null;

        if (assetPath != null) {
            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {
                assetFileName = assetUri.getLastPathSegment();
                // The extension keeps its dot: a last segment "falls.png" gives ".png", and a name
                // without a dot gives "".
                assetExtension = assetFileName != null && assetFileName.contains(".")
                        ? assetFileName.substring(assetFileName.lastIndexOf(".")) : "";

                // Wallpaper copies always get the base name "wallpaper" with the asset's
                // extension, so repeated saves become wallpaper.png, wallpaper1.png and so on; a
                // missing name falls back to "wallpaper.jpg".
                if (isWallpaper) {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        assetFileName = "wallpaper";
                        assetExtension = ".jpg";
                    } else {
                        assetExtension = assetFileName.contains(".")
                                ? assetFileName.substring(assetFileName.lastIndexOf(".")) : "";
                        assetFileName = "wallpaper";
                    }
                } else {
                    if (assetFileName == null || "".equals(assetFileName)) {
                        assetFileName = "image";
                        assetExtension = ".jpg";
                    }
                }

                // getExternalStoragePublicDirectory exists from Froyo on; older releases build the
                // same Pictures subfolder path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sharePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Waterfall Wallpapers");
                } else {
                    sharePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Waterfall Wallpapers");
                }

                if (!sharePath.exists()) {
                    sharePath.mkdirs();
                }

                String filePath = sharePath.getAbsolutePath();

                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, assetFileName, assetExtension);
                }

                File externalFile = null;

                if (filePath != null) {
                    externalPath = Uri.parse(filePath);
                    if (externalPath != null) {
                        externalFile = new File(externalPath.getPath());
                    }
                }

                if (externalFile != null) {
                    try {
                        AssetFileDescriptor sourceFD = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(sourceFD, externalFile);
                        // Makes the media scanner index the new file, so galleries can show it and
                        // setAsWallpaper's media-store query can find it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, externalPath);
                        sendBroadcast(scanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes a partially written file. externalPath is still returned, which
                        // is why callers check that the file exists.
                        externalFile.delete();
                    }
                }
            }
        }

        return externalPath;
    }

    private static String uniqueFilePath(String basePath, String desiredName, String fileExtension) {
        String fileName = desiredName + fileExtension;
        File testFile = new File(basePath, fileName);
        int counter = 0;
        while (testFile.exists()) {
            counter += 1;
            fileName = desiredName + counter + fileExtension;
            testFile = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1. Failures are logged and rethrown so
     * saveImageToStorage can delete the partial file; both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File newFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFile.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(newFile));
            int next;
            while ((next = is.read(buffer)) != -1) {
                os.write(buffer, 0, next);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * File names come from Gallery175344_photo_files. A non-blank entry maps to a path in the
     * gallery's asset folder, and a blank entry maps to "". The adapter builds its thumbnails from
     * a separate array and its positions are used here as indexes, so both arrays are expected to
     * list the photos in the same order.
     */
    private String getAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery175344_photo_files);
        if (!"".equals(files[index])) {
            return "Gallery175344/gallery_860858_708064_175344/" + files[index];
        } else {
            return "";
        }
    }

    /**
     * On Gingerbread and later, or where the legacy chooser is supported: save a copy, get a
     * media-store Uri for it and launch an ACTION_ATTACH_DATA chooser. If no activity handles
     * that, it uses the helper fallback or writes the asset directly. Older releases skip the copy
     * and write the asset straight to WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isLegacyChooserSupported()) {
            if (wallpaperEnabled) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    // wallpaperEnabled is true at this point, so the copy gets the "wallpaper"
                    // base name.
                    Uri contentUri = saveImageToStorage(index, wallpaperEnabled);
                    File file = new File(contentUri.getPath());
                    String path = file.getAbsolutePath();
                    // Find the saved copy in the media store, or register it there
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

                    Uri uri = null;

                    // An existing row whose DATA column matches the path supplies its id.
                    // Otherwise a row is inserted, but only if the file exists, so a failed copy
                    // leaves uri null and nothing is launched.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, path);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) cursor.close();

                    if (uri != null) {
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read the media-store Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser may be started from a context menu callback, so it is given
                        // a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.openFallback(this);
                            } else {
                                // No "set as" handler: set the wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before the write so WallpaperChangeReceiver
                                            // finds it true when the change broadcast arrives and
                                            // shows the success toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            WallpaperManager wl = WallpaperManager.getInstance(this);
                                            wl.setStream(is);
                                            is.close();
                                        } catch (IOException ex2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignore) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without chooser support, the asset stream goes straight to WallpaperManager, with
            // the same pending flag and failure toast as the fallback above.
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    WallpaperManager wl = WallpaperManager.getInstance(this);
                    wl.setStream(is);
                    is.close();
                } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onItemClick(int clickedIndex) {
        try {
            Class<?> contentClass = Class.forName("com.calbetra.waterfallhd.Gallery175344_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", clickedIndex);
            Navigator.startActivity(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so every instance of this screen shares one checker.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position, set in onCreateContextMenu.
        // RecyclerView.NO_POSITION means the holder had no position, so the item goes to the
        // superclass.
        final int position = item.getItemId();

        if (position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        // Groups are the constants used in ThumbnailViewHolder.onCreateContextMenu.
        switch (item.getGroupId()) {
            case CONTEXT_GROUP_ID_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // Every photo is declared as image/jpeg, whatever its file extension.
                        shareIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // Shared through the app's asset content provider
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.calbetra.waterfallhd.provider.FileAssetProvider/" + assetPath));
                            // Wrapped in a chooser. A blank asset entry leaves shareIntent null,
                            // so the switch breaks and the method still returns true without
                            // launching anything.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;

            case CONTEXT_GROUP_ID_WALLPAPER:
                if (wallpaperEnabled) {
                    // pendingPosition is kept so setAsWallpaper can run after the permission
                    // result, which arrives outside this call.
                    pendingRequestCode = 2;
                    pendingPosition = position;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // When a rationale is due, a dialog explains it first, and its OK button
                        // makes the same request through StoragePermissionListener.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            StoragePermissionListener listener =
                                    new StoragePermissionListener(this);
                            new AlertDialog.Builder(this).setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }

                        // Consumed while permission is pending; setAsWallpaper runs later from
                        // onRequestPermissionsResult only if permission is granted.
                        return true;
                    }

                    // Permission is already held, so the wallpaper is set at once.
                    setAsWallpaper(pendingPosition);
                }
                break;

            case 2:
                break;

            // Groups this screen did not create go to the superclass.
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity life and paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        // galleryId starts at -1 and is filled from GalleryIdProvider on first creation.
        if (galleryId == -1) {
            galleryId = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery175344_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final int SHORT_SIDE_COLUMNS = 3;
            // Fit whole columns across the width, at least three on the shorter side
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final int screenShortestSizeInPixels = Math.min(display.getWidth(), display.getHeight());
            itemWidth = screenShortestSizeInPixels / SHORT_SIDE_COLUMNS;
            spanCount = display.getWidth() / itemWidth;
            // Rounds the column count up when the width is not an exact multiple. On a 1920x1080
            // landscape screen, itemWidth is 1080/3 = 360, 1920/360 is 5 with remainder, so
            // spanCount becomes 6. On 1080x1920 portrait, it stays at 3.
            if (spanCount < (double) display.getWidth() / itemWidth) ++spanCount;
            // Shrinks the item width so the columns fill the width exactly: 1920/6 = 320 pixels in
            // the landscape example.
            itemWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new ContentAdapter(this, itemWidth, this);

            if (layoutType == LAYOUT_GRID) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads a banner into contentAdLayout; onDelayedAdLoad repeats this when ads load later.
        AdBanner.load(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request. A grant sets the remembered position as wallpaper, an
        // empty or denied result does nothing, and other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingPosition);
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
    protected void setContentView() {
        // The layout supplies the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Reacts to every wallpaper change broadcast, but shows the toast only while a direct write
     * from this screen is pending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Thumbnails come from Gallery175344_photo_index_files under the same asset folder as the full
     * photos, and the item count is that array's length.
     */
    public static final class ContentAdapter extends RecyclerView.Adapter {
        Resources resources;
        int photoFilesArrayId = R.array.Gallery175344_photo_index_files;
        String[] photoFiles;
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private int thumbnailSize;
        private PhotoClickListener listener;

        public ContentAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                final String path = "Gallery175344/gallery_860858_708064_175344/" + photoFiles[position];
                final ImageRequest request = new ImageRequest(viewHolder.thumbnail, path);
                // The view is tagged with the path it should show before loading. When the cache
                // returns a drawable at once, the image is set and the tag cleared; otherwise the
                // tag keeps the path and the ImageRequest built for this view is left to supply
                // the image.
                viewHolder.thumbnail.setTag(path);

                final BitmapDrawable drawable = imageCache.loadDrawable(path, request);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry, parent, false);
            // thumbnailSize is itemWidth from onCreate, so each cell is square and the columns
            // fill the screen width.
            return new ThumbnailViewHolder(view, thumbnailSize, listener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view, int thumbnailSize, PhotoClickListener clickListener) {
                super(view);

                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // A context menu is attached only when at least one of its actions is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION, which is passed to
                    // onItemClick unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, which onContextItemSelected reads
                // back.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(CONTEXT_GROUP_ID_WALLPAPER, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_GROUP_ID_SHARE, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
