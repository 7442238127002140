/*
 * Contract for caching bitmaps keyed by their URL string.
 */
package com.ralnetra.android.common.util;

import android.graphics.Bitmap;

public interface BitmapCache
{
    public abstract Bitmap getBitmap(String url);

    public abstract void putBitmap(String url, Bitmap bitmap);
}
