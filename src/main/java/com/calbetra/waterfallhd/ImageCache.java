/*
 * Decodes images from the app's assets on one background thread and keeps recent results in a
 * size-bounded LRU cache shared by all screens. loadDrawable returns a cached drawable at once. On
 * a miss it queues a decode, stores the result and posts it to the main thread, where the
 * ImageRequest decides whether its view still wants the image.
 */
package com.calbetra.waterfallhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads asset images off the main thread and keeps them in a memory cache. One instance serves
 * the whole app.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final Resources resources;
    /**
     * Deliveries are posted to this handler, so ImageRequest touches its view on the main thread
     * only.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so decodes run one at a time in the order they were requested.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    // Sized in kilobytes, an eighth of the memory the VM may use.
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                // Measured in KB like the maximum size. With 256 MB of VM memory the cache holds
                // 32768 KB, and a 1000x1000 ARGB_8888 bitmap counts 3906 KB, so about eight such
                // bitmaps fit.
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount() / 1024;
                }
            };

    private ImageCache(Context context) {
        // Keeping the application's resources stops the shared instance from holding on to the
        // activity that created it.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so two threads can't each create an instance; the context of every later call
     * is ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * @return The cached drawable of the asset at path, or null while it is decoded; the request
     *         then gets it on the main thread.
     */
    public BitmapDrawable loadDrawable(final String path, final ImageRequest request) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable = decode(path);
                // A failed decode is not cached and nothing is posted, so the view keeps its tag
                // and stays empty; the next call for that path queues a new decode.
                if (drawable == null) {
                    return;
                }
                // The result is cached before delivery, so a call made after this point gets a
                // hit; LruCache synchronizes its own methods.
                cache.put(path, drawable);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliver(drawable);
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String path) {
        // try-with-resources closes the asset stream whether or not decoding succeeds;
        // decodeStream returns null for data it can't decode.
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
