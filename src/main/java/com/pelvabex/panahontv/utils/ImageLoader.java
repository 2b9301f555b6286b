/*
 * DisplayImage records the url each view wants, answers from a shared LruCache when it can, and
 * otherwise hands download to a pool of three worker threads; a finished bitmap goes into the
 * cache and is posted to the main thread, where it is shown only if the view still wants that url.
 * The cache, the pool and the url map are static, shared by all instances.
 */
package com.pelvabex.panahontv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs off the main thread and shows them in ImageViews. Loaded bitmaps stay
 * in a memory cache shared by every instance, so showing the same url again is immediate. A
 * failed load leaves the view as it was.
 */
public class ImageLoader {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * The limit is in bytes, one eighth of the heap cap, e.g. 32 MB for a 256 MB heap; Math.min
     * keeps the cast to int from overflowing. sizeOf returns bytes to match.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ImageLoader");
                    // Daemon threads do not keep the VM from exiting while loads are pending.
                    t.setDaemon(true);
                    return t;
                }
            });

    // The url each view asked for last; a load that finishes for an older url is not shown.
    private static final Map<ImageView, String> requested =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Views may be touched only on the main thread, so results are posted through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the cache check, so an older load still running for this view sees a
        // different url and is not shown over a cached hit.
        requested.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Cached even when the view has moved on, so a later request for the url is
                // immediate.
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(requested.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
