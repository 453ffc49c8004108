/*
 * Resolves a color resource id to its color value, using the theme-aware Context.getColor on API
 * 23 and later and the Resources call below that.
 */
package com.lansavio.push;

import android.content.Context;
import android.os.Build;

class ColorUtils {
    /**
     * Resources.getColor(int) without a theme is deprecated from API 23 on.
     */
    static int getColor(Context context, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.getColor(colorResId);
        return context.getResources().getColor(colorResId);
    }
}
