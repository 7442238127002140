/*
 * Loads a contact's photo from a content URI on a background thread, hands it to a listener, and
 * stores it in the application's shared thumbnail cache under that URI. doInBackground calls
 * retrieveBitmap. On KitKat and later it decodes the full stream; on older versions it opens a
 * file descriptor and decodes a downsampled copy sized by getScale. onPostExecute delivers the
 * result only when the task is not cancelled and the URI it loaded equals the one last passed to
 * setTaskListener. The listener therefore sees only results for the URI it asked for.
 */
package com.ralnetra.android.transfers.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.BitmapLRUCache;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContactImageLoader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = AndroidUtils.createTag(ContactImageLoader.class);

    /**
     * Target size in pixels; getScale keeps doubling the sample size while both halved dimensions
     * stay above these.
     */
    protected float reqWidthPixels;
    protected float reqHeightPixels;
    /**
     * Zero means the scale has not been computed yet. Once decodeSampledBitmapFromDescriptor sets
     * it, later decodes by this task reuse it without measuring again.
     */
    protected int scale = 0;
    protected BitmapFactory.Options options;
    protected onTaskCompleted listener;
    protected ContentResolver contentResolver;
    /**
     * The URI the listener currently wants; it is compared with url before delivery.
     */
    protected String listenerURL;
    protected Context context;
    protected BitmapLRUCache bitmapCache;
    /**
     * Set by retrieveBitmap to the URI actually loaded.
     */
    protected String url;

    public ContactImageLoader(final Context context, final float reqWidthPixels, final float reqHeightPixels) {
        this.context = context;
        this.reqWidthPixels = reqWidthPixels;
        this.reqHeightPixels = reqHeightPixels;
        this.bitmapCache = ((NFCUApplication) context.getApplicationContext()).getPhotoThumbnailCache();
        this.options = new BitmapFactory.Options();
    }

    @Override
    protected Bitmap doInBackground(final String... args) {
        Bitmap bitmap = null;
        if (!this.isCancelled()) {
            // Only the first argument is used, as the image URI.
            bitmap = retrieveBitmap(args[0]);
        } else {
            this.listener = null;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap image) {
        // skip if cancelled or the listener now waits for another URL
        if (!this.isCancelled()) {
            // A mismatch means the listener was pointed at another URI while this task ran, so the
            // stale image is neither delivered nor cached.
            if (this.url.equals(this.listenerURL)) {
                this.listener.onCompleted(image, this.url);
                if (image != null) {
                    saveImage(image, this.url);
                }
                return;
            }
        }
    }

    protected Bitmap retrieveBitmap(final String imageURI) {
        this.url = imageURI;
        final Bitmap bitmap = null;

        AssetFileDescriptor afd = null;
        try {
            final Uri uri = Uri.parse(this.url);
            // From KitKat on, the stream is decoded at full size with no sampling. The stream is
            // closed in finally, and a failure to close is ignored.
            if (AndroidUtils.hasKitKat()) {
                final InputStream is = this.context.getContentResolver().openInputStream(uri);
                if (is == null) {
                    return bitmap;
                }
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (final IOException closeException) {
                        // No operation
                    }
                }
            } else {
                // Before KitKat, the descriptor route allows a bounds-only pass before the real
                // decode.
                afd = this.context.getContentResolver().openAssetFileDescriptor(uri, "r");

                final FileDescriptor fd = afd.getFileDescriptor();
                if (fd == null) {
                    return bitmap;
                }

                return decodeSampledBitmapFromDescriptor(fd);
            }
        } catch (final FileNotFoundException e) {
            // No need to log this one
            return null;
        } finally {
            // Runs on every exit, including the early returns, so the descriptor is closed whether
            // or not decoding worked.
            if (afd != null) {
                try {
                    afd.close();
                } catch (final IOException closeException) {
                    // No operation
                }
            }
        }
    }

    public Bitmap decodeSampledBitmapFromDescriptor(final FileDescriptor fd) {

        Bitmap bitmap = null;

        // The first pass, with inJustDecodeBounds set, reads only the width and height. That gives
        // getScale the source size without allocating pixels.
        if (this.scale == 0) {
            this.options = new BitmapFactory.Options();
            this.options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, this.options);

            this.scale = getScale(this.options.outWidth, this.options.outHeight);

            this.options.inSampleSize = this.scale;
            this.options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, this.options);
        } else {

            this.options.inSampleSize = this.scale;
            this.options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, this.options);
        }

        return bitmap;
    }

    public void setTaskListener(final onTaskCompleted listener, final String uri) {
        this.listenerURL = uri;
        this.listener = listener;
    }

    public int getScale(final int optionsWidthPixels, final int optionsHeightPixels) {

        int inSampleSize = 1;

        // Only images larger than the target are reduced. For a 2000x1500 image and a 200x200
        // target, the halves are 1000x750 and the loop reaches 2. At 4 the height test fails
        // (750/4 = 187), so 4 is returned and the decode comes out at 500x375.
        if ((optionsHeightPixels > this.reqHeightPixels) || (optionsWidthPixels > this.reqWidthPixels)) {
            final int halfHeight = optionsHeightPixels / 2;
            final int halfWidth = optionsWidthPixels / 2;

            while (((halfHeight / inSampleSize) > this.reqHeightPixels)
                && ((halfWidth / inSampleSize) > this.reqWidthPixels)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    protected void saveImage(final Bitmap image, final String uri) {
        // Keyed by the URI string, the same value passed to the listener.
        this.bitmapCache.put(uri, image);
    }

    /**
     * Callback given the decoded bitmap, or null when loading failed, together with the URI it
     * came from.
     */
    public interface onTaskCompleted {
        public void onCompleted(Bitmap bitmap, String uri);
    }
}
