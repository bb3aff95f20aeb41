/*
 * Gives static access to the app's Application, stored by Ext.init, and to a shared image loader.
 * Ext also holds a debug flag that only decides whether image load failures print their stack
 * trace. ImageManager downloads on two background threads and posts a decoded bitmap back to its
 * view.
 */
package com.renranex.kputils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry of the kp utilities: the application they work for (Ext) and the image loader.
 */
public final class x {
    /**
     * Private, so x is only used through its static members.
     */
    private x() {
    }

    public static Application app() {
        // null until Ext.init has been called.
        return Ext.app;
    }

    public static ImageManager image() {
        return ImageManager.INSTANCE;
    }

    public static class Ext {
        private static Application app;
        private static boolean debug;

        public static void init(Application application) {
            // This must run before anything that needs x.app(), such as FileUtil.isDiskAvailable.
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }

    /**
     * Loads images from http(s) URLs off the main thread and shows them in their view.
     */
    public static class ImageManager {
        private static final ImageManager INSTANCE = new ImageManager();
        /**
         * Two threads, so at most two images load at once and the rest wait in the pool's queue;
         * daemon threads do not keep the process alive.
         */
        private final ExecutorService loader = Executors.newFixedThreadPool(2, task -> {
            Thread thread = new Thread(task, "kp-image");
            thread.setDaemon(true);
            return thread;
        });

        /**
         * The view keeps its image when the URL is empty or the image can't be loaded.
         */
        public void bind(final ImageView view, final String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            loader.execute(() -> {
                Bitmap bitmap = null;
                try {
                    // Statuses of 400 and up make getInputStream throw, and the exception is
                    // caught below like any other failure.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (InputStream in = conn.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // view unchanged.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // Failures are swallowed, and the stack trace is printed only when
                    // setDebug(true) was called.
                    if (Ext.debug) e.printStackTrace();
                }
                final Bitmap image = bitmap;
                if (image != null) {
                    // view.post runs setImageBitmap on the view's UI thread, since this code runs
                    // on a loader thread.
                    view.post(() -> view.setImageBitmap(image));
                }
            });
        }
    }
}
