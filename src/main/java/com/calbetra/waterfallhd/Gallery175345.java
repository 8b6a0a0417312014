/*
 * Shows the bundled photos of one asset folder as a grid of square thumbnails, and lets the user
 * open, share or set each one as the wallpaper. PhotoAdapter binds each cell through the image
 * cache, and its view holders report taps to onItemClick and build the long-press menu that
 * onContextItemSelected handles. The wallpaper path checks the storage permission, copies the
 * asset into a public pictures folder, finds or creates its MediaStore row and offers an
 * attach-data chooser, falling back to writing the asset straight to WallpaperManager. The
 * wallpaperPending flag is shared between setWallpaper and WallpaperReceiver, and pendingPosition
 * carries the chosen photo across the permission request.
 */
package com.calbetra.waterfallhd;

import android.Manifest;
import android.app.AlertDialog;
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
 * Supplies the activity's layout, title and analytics hooks to AndromoActivity and receives item
 * clicks from its own adapter as the PhotoClickListener.
 */
public class Gallery175345 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static and fixed at true, so the share item is always added to the context menu and the
     * share branch always runs.
     */
    private static boolean shareEnabled = true;
    /**
     * Read once when the class loads and shared by the activity and every view holder, which use
     * it to decide whether the wallpaper menu item and handler exist.
     */
    private static boolean wallpaperEnabled = !BuildFeatures.isWallpaperDisabled();

    /**
     * One checker shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    //<editor-fold desc="Fields">
    int galleryId = -1;
    /**
     * Created in onCreate only when the layout has a RecyclerView, so it stays null otherwise.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int unusedIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager write and read by WallpaperReceiver, so
     * only a wallpaper change started here produces the success toast; an IOException resets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Holds 2 when the rationale dialog asks for permission, matching case 2 in
     * onRequestPermissionsResult.
     */
    int storagePermissionRequest;
    /**
     * Remembers which photo was long-pressed, so onRequestPermissionsResult can finish the
     * wallpaper once access is granted.
     */
    private int pendingPosition;
    //</editor-fold>

    //<editor-fold desc="Layout/Resizing Fields">
    private int columnWidth = 0;
    /**
     * Filled in onCreate from the display size together with columnWidth.
     */
    private int columnCount = 0;
    /**
     * 1 selects the grid with spacing and 0 or any other value a single-column list; nothing shown
     * changes it from 1.
     */
    private int layoutType = 1;
    //</editor-fold>
    /**
     * Takes a selected photo out of the Assets folder and places it into the public photos folder.  Also makes sure
     * to update the file and folder lists
     */
    private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
        //Path to the selected photo in the assets folder
        Uri out = null;
        // An empty path means the entry in the photo file array is blank, in which case nothing is
        // written and null is returned.
        String sourcePath = getPhotoPath(photoIndex);
        if (sourcePath != "") {
            Uri resource = Uri.parse(sourcePath);

            if (resource != null) {
                String title = resource.getLastPathSegment();
                // The extension keeps its leading dot and is cut at the last dot, so
                // "falls.view.png" gives ".png" and a title with no dot gives "".
                String extension = title != null && title.contains(".")
                        ? title.substring(title.lastIndexOf(".")) : "";
                // For a wallpaper the base name is always replaced, so "falls.png" is saved as
                // "wallpaper.png" and an empty segment as "wallpaper.jpg"; uniqueFilePath then
                // adds a counter if that name is taken.
                if (forWallpaper) {
                    if (title == null || "".equals(title)) {
                        title = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = title.contains(".") ? title.substring(title.lastIndexOf(".")) : "";
                        title = "wallpaper";
                    }
                } else {
                    if (title == null || "".equals(title)) {
                        title = "image";
                        extension = ".jpg";
                    }
                }

                // Both branches name the same subfolder of the pictures directory; the second
                // builds it from the storage root for platforms without
                // getExternalStoragePublicDirectory.
                File baseStorageFolder;

                //Determine best folder to use for storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    baseStorageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Waterfall Wallpapers");
                } else {
                    baseStorageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Waterfall Wallpapers");
                }
                // The result of mkdirs is not checked; if the folder cannot be made, the later
                // FileOutputStream fails and the IOException branch deletes the partial file.
                if (!baseStorageFolder.exists()) {
                    baseStorageFolder.mkdirs();
                }

                String writePath = baseStorageFolder.getAbsolutePath();

                if (writePath != null) {
                    writePath = uniqueFilePath(writePath, title, extension);
                }
                if (writePath != null) {
                    out = Uri.parse(writePath);
                    File outFile = null;
                    if (out != null) {
                        outFile = new File(out.getPath());
                    }
                    if (outFile != null) {
                        AssetFileDescriptor afd = null;
                        try {
                            // openFd is given the same relative path used for the thumbnails, so
                            // the asset must be stored in a way that allows a file descriptor to
                            // be opened.
                            afd = getResources().getAssets().openFd(sourcePath);
                            copyAsset(afd, outFile);
                            // Asks the media scanner to index the new file; the scan runs later,
                            // so setWallpaper may still find no MediaStore row and then inserts
                            // one itself.
                            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, out));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removes a partly written file so a failed copy leaves nothing behind
                            // in the public folder.
                            outFile.delete();
                        }
                    }
                }
            }
        }
        // out is assigned before the copy. A non-null result can therefore name a file that doesn't
        // exist, because a copy that threw is deleted.
        return out;
    }

    /**
     * Find a counter to append to files to prevent overwriting any files
     */
    private static String uniqueFilePath(String basePath, String fileName, String fileExtension) {
        // Tries the plain name first and then appends 1, 2, 3 and so on before the extension: with
        // "wallpaper.jpg" and "wallpaper1.jpg" present the result ends in "wallpaper2.jpg".
        String fullString = fileName + fileExtension;
        File targetFile = new File(basePath, fullString);
        int counter = 0;
        while (targetFile.exists()) {
            counter++;
            fullString = fileName + counter + fileExtension;
            targetFile = new File(basePath, fullString);
        }
        // The scheme prefix lets the caller parse the result as a Uri; the loop ends only when a
        // free name is found, and it does not reserve that name.
        return "file://" + basePath + File.separator + fullString;
    }

    /**
     * Copy an asset out of an AssetFileDescriptor
     */
    private static void copyAsset(AssetFileDescriptor fd, File destinationFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            // Copies in 8 KB chunks; read returns -1 at the end of the asset, which ends the loop.
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(fd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int numBytesRead;
            while ((numBytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, numBytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and rethrown, so exportPhoto still sees it and deletes the
            // destination file.
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last bytes, so the file is complete
            // only after this block; a close failure is rethrown like a copy failure.
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Gets the full asset path given an index
     */
    private String getPhotoPath(int i) {
        // Index i must lie within the photo file array, which is read again on each call; this
        // array names the full-size files, while the adapter shows those in the photo index array.
        String[] files = getResources().getStringArray(R.array.Gallery175345_photo_files);
        String filePath;
        // A blank entry yields "", the value every caller checks before using the path.
        if (!"".equals(files[i])) {
            filePath = "Gallery175345/gallery_860858_708064_175345/" + files[i];
        } else {
            filePath = "";
        }
        return filePath;
    }

    /**
     * Start wallpaper process for a photo if wallpaperEnabled is true
     */
    private void setWallpaper(int position) {
        //Whether the current APK build allows wallpapers
        if (wallpaperEnabled) {
            // Only old platforms without the legacy chooser take this branch and write the asset
            // to WallpaperManager directly, without copying it to storage first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isLegacyChooserSupported()) {
                //On older platforms, perform no rendering and simply set the full size photo as a wallpaper.
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds the flag set and shows the success toast.
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wmgr = WallpaperManager.getInstance(this);
                        wmgr.setStream(photoStream);
                        photoStream.close();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // The chooser needs a content Uri for a real file, so the asset is first
                        // copied into the public pictures folder under a "wallpaper" name.
                        Uri photoUri = exportPhoto(position, true);
                        File photoFile = new File(photoUri.getPath());
                        String filePath = photoFile.getAbsolutePath();
                        String[] projection = new String[]{MediaStore.Images.Media._ID};
                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path, using it as the selection argument.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        Uri contentUri = null;
                        // A row found here gives a Uri built from its _ID, such as the images
                        // collection Uri with "/42" appended for id 42.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that can use the photo, such as a wallpaper setter.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // Needed because the chooser is started with its own task flag, as it
                            // would be from a non-activity context.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException x) {
                                // Used only when no app handles the chooser; otherwise the asset
                                // is written straight to WallpaperManager as on old platforms.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.openFallback(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Raised before the write so that WallpaperReceiver
                                                // can confirm it, and cleared again if the asset
                                                // cannot be read.
                                                wallpaperPending = true;
                                                InputStream photoStream = getResources().getAssets().open(photoPath);
                                                WallpaperManager wmgr = WallpaperManager.getInstance(this);
                                                wmgr.setStream(photoStream);
                                                photoStream.close();
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        //do nothing
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 2 is the one used by both permission requests in onContextItemSelected;
            // any other code goes to the base class.
            case 2: {
                // An empty result array means the request was interrupted, which is treated like a
                // denial and sets no wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu encodes the action as the group id (1 wallpaper, 3 share) and the
        // adapter position as the item id. RecyclerView.NO_POSITION means the row is no longer
        // bound.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: { //Set as Wallpaper
                    if (wallpaperEnabled) {
                        // Saved in fields before any dialog or request, because the answer arrives
                        // later in a separate callback.
                        storagePermissionRequest = 2;
                        pendingPosition = position;

                        int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Without write access the method always returns here, and setWallpaper
                        // runs later from onRequestPermissionsResult if the user grants it.
                        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale should be shown, the request is
                            // only made after the user presses OK in the dialog; Cancel does
                            // nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(getString(R.string.file_save_permission_request),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery175345.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                storagePermissionRequest);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        // do nothing
                                                        break;
                                                }
                                            }
                                        });
                                return true;
                            }
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            return true;
                        }
                        // Reached only when the permission is already granted, so the wallpaper
                        // flow runs at once.
                        setWallpaper(position);
                    }
                    break;
                }
                case 2: {
                    break;
                }
                // Shares the asset itself, without copying it to storage, through a content Uri
                // whose path is the asset path under the app's file asset provider.
                case 3: { //Share
                    if (!shareEnabled) {
                        break;
                    }
                    Intent intent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        String path = getPhotoPath(position);
                        if (path != "") {
                            // The asset path is appended as-is, so the provider receives the
                            // folder and file name as the Uri path.
                            Uri photoUri = Uri.parse("content://com.calbetra.waterfallhd.provider.FileAssetProvider/" + path);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                            intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            // Groups 1, 2 and 3 all end here, so the event counts as handled even when nothing was
            // started.
            return true;
        }
        // A NO_POSITION id means the row was unbound before the item was chosen, so the base class
        // handles the event.
        return super.onContextItemSelected(item);
    }

    /**
     * The same listener serves both buttons and tells them apart by the which argument it
     * receives.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The filter matches only wallpaper changes, which WallpaperReceiver uses to confirm a
        // direct WallpaperManager write.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // -1 marks that no id has been set yet, so the provider is asked only the first time.
        if (galleryId == -1) {
            galleryId = GalleryIdProvider.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery175345_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A column starts at one third of the shorter screen side: on a 1000 x 1600 screen
            // min(333, 533) gives 333 and 1000 / 333 gives 3 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // Integer division drops the remainder, so the count is raised when columns would not
            // fill the width: 3 < 1000.0 / 333 ≈ 3.003, so 4 columns.
            if (columnCount < ((double) display.getWidth()) / columnWidth) {
                columnCount++;
            }
            // The width is spread evenly over the final count, so 1000 / 4 gives 250-pixel
            // thumbnails; on 1080 x 1920 it stays 3 columns of 360.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // With layoutType fixed at 1 the grid is used, with one row of columnCount cells per
            // line.
            switch (layoutType) {
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);
            // The column width becomes the thumbnail size, so each square cell spans one column.
            adapter = new PhotoAdapter(this, columnWidth, this);
            // Spacing is added only to the grid; the list layouts get none.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // The ad banner is loaded whether or not the RecyclerView was found.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner into the same container as onCreate when the base class signals a
        // delayed load.
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate; without it the activity's receiver would still
        // be registered after it is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        this.setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175345_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed as-is to the shared checker, which decides if the
        // parent activity can be reached.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Inner class so that it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made while no write is pending are ignored; clearing the flag
            // means one toast per write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            // The detail activity is looked up by name at runtime; if the class is absent the
            // exception is swallowed and the tap does nothing.
            Class<?> c = Class.forName("com.calbetra.waterfallhd.Gallery175345_Content");
            Intent i = new Intent(this, c);
            // CLEAR_TOP reuses an existing copy of the detail activity in the task and closes
            // whatever is above it, and index_position tells it which photo to show.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Thumbnails come from the photo index array, while share and wallpaper use the photo file
     * array at the same position, so the two arrays must stay in the same order.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageLoader = null;
        Resources resources;
        /**
         * Read once in the constructor; getItemCount and onBindViewHolder use the loaded array.
         */
        int arrayResId = R.array.Gallery175345_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        private PhotoClickListener clickListener = null;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() { return photoFiles.length; }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // Built from the same folder prefix as getPhotoPath, but with the index file
                    // name, so it points at the thumbnail.
                    String path = "Gallery175345/gallery_860858_708064_175345/" + photoFiles[i];
                    ImageRequest request = new ImageRequest(photoHolder.thumbnail, path);
                    // The tag is set to the path before loading and cleared only when the cache
                    // returns a drawable at once, so a non-null tag means this view is still
                    // waiting for the image.
                    photoHolder.thumbnail.setTag(path);
                    BitmapDrawable cachedDrawable = imageLoader.loadDrawable(path, request);
                    // A null result means the image is not yet cached, and the ImageRequest given
                    // to loadDrawable is left to fill the thumbnail.
                    if (cachedDrawable != null) {
                        photoHolder.thumbnail.setImageDrawable(cachedDrawable);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell is inflated with the same thumbnail size and click listener that the
            // adapter was built with.
            View standardLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(standardLayout, thumbnailSize, clickListener);
        }

        /**
         * Forwards taps to the listener and builds the long-press menu from its own adapter
         * position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener = null;

            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // With both features off no context menu is registered, so a long press does
                // nothing.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of the column width, so the grid rows line up regardless of
                    // the image's own size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The position can be NO_POSITION (-1) if the row was unbound just before the
                    // tap, and it is passed on as is.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position is stored as each item's id so that onContextItemSelected can read
                // back which photo was pressed.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is read as wallpaper and group 3 as share in onContextItemSelected,
                    // so these ids must match that switch.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
