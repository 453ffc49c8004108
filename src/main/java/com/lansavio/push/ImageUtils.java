/*
 * Turns image references from a push into drawable ids or bitmaps. A reference is either an
 * http(s) URL, fetched with HttpURLConnection, or the name of a drawable in the app's own package.
 * Both paths end in the same optional scaling. Every failure collapses to 0 or null, so callers
 * only need to check the result.
 */
package com.lansavio.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageUtils {
    /**
     * The app's drawable of that name, or 0 when the name is null or no such drawable exists.
     */
    static int getIconId(String name, Context context) {
        if (name == null)
            return 0;
        // getIdentifier itself returns 0 for a name with no matching drawable, so no extra check
        // is needed here.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Loads an http(s) URL or an app drawable by name. With sizePx > 0 the bitmap is scaled to
     * that height, keeping its aspect ratio. Returns null when nothing could be loaded.
     */
    static Bitmap loadBitmap(String nameOrUrl, Context context, int sizePx) {
        if (nameOrUrl == null)
            return null;
        Bitmap bitmap = null;
        try {
            if (nameOrUrl.startsWith("http://") || nameOrUrl.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(nameOrUrl).openConnection();
                // Connecting and reading each wait at most 15 seconds, which bounds how long a
                // stalled server can hold the calling thread.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    InputStream inputStream = connection.getInputStream();
                    // decodeStream gives null for data it cannot decode; that null skips the
                    // scaling and is returned without a warning.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } finally {
                    connection.disconnect();
                }
            } else {
                int id = getIconId(nameOrUrl, context);
                if (id != 0)
                    bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            }
            if (bitmap != null && sizePx > 0 && bitmap.getHeight() != sizePx) {
                // Width keeps the aspect ratio in integer arithmetic: a 200x100 bitmap asked for
                // 50 px becomes 100x50. Math.max stops a very narrow image from reaching width 0;
                // for example, 1x100 at 50 px computes 0 and is raised to 1.
                int width = Math.max(1, bitmap.getWidth() * sizePx / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, width, sizePx, true);
            }
        } catch (Throwable t) {
            PushLog.warning("Can't load image " + nameOrUrl + ": " + t);
            return null;
        }
        return bitmap;
    }

    /**
     * The custom view's background image; loaded like any other bitmap.
     */
    static Bitmap loadBackgroundBitmap(String url, Context context, int sizePx) {
        return loadBitmap(url, context, sizePx);
    }
}
