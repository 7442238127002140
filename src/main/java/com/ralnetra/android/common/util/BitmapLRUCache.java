package com.ralnetra.android.common.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmaps keyed by URL, sized by their bytes, using an eighth of the memory the VM allows.
 */
public class BitmapLRUCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache, BitmapCache {

    public BitmapLRUCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
