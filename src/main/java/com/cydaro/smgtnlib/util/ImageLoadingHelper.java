/*
 * Shows images through Universal Image Loader with a second, file-based cache on external storage.
 * Each public displayImage picks a key (the given cacheName or the MD5 of the URI) and, while
 * storage is mounted, hands off to a private displayImageAndCache. There, a key already on disk is
 * shown from its file URI; otherwise the URI is loaded and the bitmap is written as a PNG named by
 * the key. With storage unmounted the cache is skipped and ImageLoader is called directly.
 * isCached decides hits by file name alone, so a file stored under a key is reused with no expiry.
 */
package com.cydaro.smgtnlib.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.cydaro.smgtnlib.common.SmGtnConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class ImageLoadingHelper {

    /**
     * Cache directory on external storage; every cached image is a file named by its key directly
     * inside it.
     */
    private final static String Cache_Path = SmGtnConfiguration.EXTERNAL_STORAGE_DIR + "/smgtnClient" + "/cache/image";

    /**
     * True only for an existing regular file of that name, so a directory with the same name
     * counts as not cached.
     */
    public static boolean isCached(String name) {
        File file = new File(Cache_Path, name);

        if (file != null && file.exists() && file.isFile())
            return true;
        else
            return false;
    }

    /**
     * onCashed gets only the cache file path when the image is already on disk, and this helper
     * then displays nothing itself; onLoadSucc gets the bitmap after a fresh load.
     */
    public static interface ImageLoadSuccListener {
        public void onLoadSucc(ImageView view, Bitmap bitmap);

        public void onCashed(ImageView view, String cachePath);
    }

    /**
     * listener must be non-null: the hit path passes it to ImageLoader and the miss path relays
     * each callback to it without a null check.
     */
    private static void displayImageAndCache(String uri, final String cacheName, ImageView view, final ImageLoadingListener listener) {
        if (cacheName != null && isCached(cacheName)) {
            Uri cacheduri = Uri.fromFile(new File(Cache_Path, cacheName));
            ImageLoader.getInstance().displayImage(cacheduri.toString(), view, listener);
        } else {
            // Every callback is relayed unchanged; only completion adds the write to the disk
            // cache.
            ImageLoader.getInstance().displayImage(uri, view, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    listener.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    listener.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bmp) {

                    // The caller's listener runs before the file write, so it sees the bitmap even
                    // if caching fails afterward.
                    listener.onLoadingComplete(imageUri, view, bmp);
                    // Storage is checked again at completion because its state can change after
                    // the request; when unmounted, the image is shown but not saved.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Cache_Path);
                        // mkdirs does nothing when the directory exists; its result is not
                        // checked, so a failure shows up as FileNotFoundException below.
                        file.mkdirs();
                        try {
                            File cacheFile = new File(file, cacheName);
                            if (bmp != null) {
                                // Four bytes per pixel only presizes the buffer, e.g. 100x50 gives
                                // an initial capacity of 20000 bytes; the stream still grows if
                                // the PNG is larger.
                                int size = bmp.getWidth() * bmp.getHeight() * 4;

                                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                                // PNG is lossless, so the quality argument is ignored and the
                                // cached file keeps full detail.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] image = baos.toByteArray();

                                FileOutputStream of = new FileOutputStream(cacheFile);
                                try {
                                    of.write(image);
                                    of.flush();
                                } finally {
                                    // Closing in finally releases the file handle even when write
                                    // or flush throws; the exception still reaches the outer
                                    // catch.
                                    of.close();
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            });
        }
    }

    /**
     * Chosen when the last argument is typed ImageLoadSuccListener, so a null argument must be
     * cast to select it. On a hit with a listener only the path is reported and the view is left
     * as it is; on a hit without one, the cached file is displayed.
     */
    private static void displayImageAndCache(String uri, final String cacheName, ImageView view, final ImageLoadSuccListener loadSucc) {
        if (cacheName != null && isCached(cacheName)) {
            if (loadSucc != null) {
                loadSucc.onCashed(view, new File(Cache_Path, cacheName).getPath());
            } else {
                Uri cacheduri = Uri.fromFile(new File(Cache_Path, cacheName));
                ImageLoader.getInstance().displayImage(cacheduri.toString(), view);
            }
        } else {
            // Start, failure and cancel are ignored here, so loadSucc hears nothing when a load
            // fails.
            ImageLoader.getInstance().displayImage(uri, view, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bmp) {

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Cache_Path);
                        file.mkdirs();
                        try {
                            File cacheFile = new File(file, cacheName);
                            if (bmp != null) {
                                int size = bmp.getWidth() * bmp.getHeight() * 4;

                                ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] image = baos.toByteArray();

                                FileOutputStream of = new FileOutputStream(cacheFile);
                                try {
                                    of.write(image);
                                    of.flush();
                                } finally {
                                    of.close();
                                }
                                // Reached only after the PNG is written, so onLoadSucc means both
                                // loaded and cached; an unmounted card, a null bitmap or a write
                                // error means no callback.
                                if (loadSucc != null) {
                                    loadSucc.onLoadSucc((ImageView) view, bmp);
                                }
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

    }

    /**
     * A given cacheName is used as the key, else the MD5 of uri, so the same uri maps to the same
     * file across calls. Without mounted storage, listener goes straight to ImageLoader.
     */
    public static void displayImage(String uri, String cacheName, ImageView view, ImageLoadingListener listener) {

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cacheKey;
            try {
                cacheKey = cacheName == null ? Encode.toMD5(uri) : cacheName;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If MD5 is unavailable, nothing is displayed and listener gets no callback.
                return;
            }
            displayImageAndCache(uri, cacheKey, view, listener);
        } else {
            ImageLoader.getInstance().displayImage(uri, view, listener);
        }

    }

    /**
     * Always keys by the MD5 of uri. Without mounted storage, onLoadSucc fires after the load with
     * no caching, and onCashed is never called.
     */
    public static void displayImage(String uri, ImageView view, final ImageLoadSuccListener loadSucc) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cacheKey;
            try {
                cacheKey = Encode.toMD5(uri);
                displayImageAndCache(uri, cacheKey, view, loadSucc);
            } catch (NoSuchAlgorithmException e) {
                // With no MD5 algorithm the image is neither displayed nor reported.
                e.printStackTrace();
            }

        } else {
            ImageLoader.getInstance().displayImage(uri, view, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap bmp) {
                    if (loadSucc != null) {
                        loadSucc.onLoadSucc((ImageView) view, bmp);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    public static void displayImage(String uri, String cacheName, ImageView view) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cacheKey;
            try {
                cacheKey = cacheName == null ? Encode.toMD5(uri) : cacheName;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            }
            // The cast selects the ImageLoadSuccListener overload with no listener, so a hit
            // displays the cached file.
            displayImageAndCache(uri, cacheKey, view, (ImageLoadSuccListener) null);
        } else {
            ImageLoader.getInstance().displayImage(uri, view);
        }
    }

    /**
     * MD5-keyed cached display with no callbacks.
     */
    public static void displayImage(String uri, ImageView view) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cacheKey;
            try {
                cacheKey = Encode.toMD5(uri);
                displayImageAndCache(uri, cacheKey, view, (ImageLoadSuccListener) null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            ImageLoader.getInstance().displayImage(uri, view);
        }
    }

}
