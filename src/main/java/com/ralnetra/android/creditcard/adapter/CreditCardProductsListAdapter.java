/*
 * Fills each row of a credit card list with a card image, an HTML name and description in a
 * WebView, and an Apply button that passes the row's card to a registered listener. Images come
 * through the application's Volley ImageLoader. A network bitmap is shown, put in the shared
 * bitmap cache and written to private storage under a name derived from its URL. A response
 * without a bitmap makes getView read that saved file back, or else show a lazily built,
 * downscaled placeholder. setApplyClickListener must be called before any Apply tap, because the
 * click handler calls the listener directly.
 */
package com.ralnetra.android.creditcard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.BitmapLRUCache;
import com.ralnetra.android.model.CreditCardMarketing;
import com.ralnetra.android.model.CreditCardMarketing.CreditCard;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 
 * Adapter for the Credit card products list.  
 * 
 */
public class CreditCardProductsListAdapter extends BaseAdapter {
    private static final String TAG = AndroidUtils.createTag(CreditCardProductsListAdapter.class);
    
    /**
     * Placeholder bounding box in dips, converted to pixels in buildDefaultImage, where width and
     * height are passed in swapped order for the height calculation.
     */
    private final static int REQ_WIDTH = 140;
    private final static int REQ_HEIGHT = 97;
    
    private Context context;
    /**
     * getCount, getItem and getItemId all index straight into this array, so a row's position
     * doubles as its item id.
     */
    private CreditCardMarketing.CreditCard[] creditCards;
    private ImageLoader imageLoader;
    private BitmapLRUCache bitmapCache;
    /**
     * Built once, on the first failed or missing image, then shared by every row.
     */
    private Bitmap defaultImage;
    private OnApplyClickListener listener;
    
    public interface OnApplyClickListener {
        public void onApply(CreditCard card);
    }
    
    /**
     * Constructor
     * 
     * @param context the app's current context
     * @param cards an array of card instances
     */
    public CreditCardProductsListAdapter(Context context, CreditCard[] cards) {
        this.context = context;
        this.creditCards = cards;
        // Both the cache and the loader come from the application object, so the context's
        // application must be an NFCUApplication or this cast throws ClassCastException.
        bitmapCache = ((NFCUApplication) context.getApplicationContext()).getCCImageCache();
        imageLoader = ((NFCUApplication) context.getApplicationContext()).getImageLoader();
    }

    @Override
    public int getCount() {
        return creditCards.length;
    }

    @Override
    public Object getItem(int position) {
        return creditCards[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Recycled rows skip inflation and reuse the ViewHolder stored in their tag; only new rows
        // do the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.creditcard_list_line_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.ccImage = (ImageView) convertView.findViewById(R.id.ccImageView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ccProgressBar);
            holder.webView = (WebView) convertView.findViewById(R.id.ccWebView);
            holder.btnApply = (Button) convertView.findViewById(R.id.btnApply);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final CreditCard creditCard = creditCards[position];
        // A recycled row may still have a request for its previous card, and cancelling it keeps
        // that old listener from drawing a stale image into this row.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
        }
        // Volley can call onResponse at once with a cached or null bitmap, then again when the
        // network load finishes, so both branches below may run for one request.
        holder.imageContainer = imageLoader.get(creditCard.fieldMapValues.image, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                buildDefaultImage();
                holder.progressBar.setVisibility(View.GONE);
                holder.ccImage.setImageBitmap(defaultImage);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() != null) {
                     holder.progressBar.setVisibility(View.GONE);
                     holder.ccImage.setImageBitmap(response.getBitmap());
                     // Only non-immediate responses, those delivered after a network load rather
                     // than from the loader's cache, are written out, so cache hits are not saved
                     // again.
                     if(!isImmediate && response.getBitmap() != null) {
                         saveImage(response.getBitmap(), response.getRequestUrl());
                     }
                }
                else {
                    // Fall back to the copy saved in private storage
                    String filename =AndroidUtils.getFileName(response.getRequestUrl());
                    Bitmap bmp = null;
                    FileInputStream fis = null;
                    try {
                        // The name comes from the request URL the same way saveImage builds it, so
                        // this reads back exactly what saveImage wrote.
                        fis = context.openFileInput(filename);
                        ObjectInputStream is = new ObjectInputStream(fis);
                        bmp = BitmapFactory.decodeStream(is);
                        is.close();
                        fis.close();
                        // The read-back bitmap also goes into bitmapCache under the file name,
                        // matching the key saveImage uses.
                        bitmapCache.put(filename, bmp);
                    } catch (FileNotFoundException fnfe) {
                        // Any read failure leaves bmp null, which sends control to the placeholder
                        // branch below.
                        ;
                    } catch (StreamCorruptedException sce) {
                        ;
                    } catch (IOException ioe) {
                        ;
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                ;
                            }
                        }
                    }
                    
                    if (bmp != null) {
                        // With a saved copy on screen, the pending request is cancelled so its
                        // later response neither replaces this image nor saves it again.
                        response.cancelRequest();
                        holder.progressBar.setVisibility(View.GONE);
                        holder.ccImage.setImageBitmap(bmp);
                    }
                    else {
                        buildDefaultImage();
                        // The spinner stays visible over the placeholder because the request is
                        // still pending and a later onResponse may bring the real image.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.ccImage.setImageBitmap(defaultImage);
                    }
                }
            }
        });
        holder.btnApply.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The card is looked up by the captured position when the button is tapped, not
                // when the row is built.
                listener.onApply(creditCards[position]);
            }
        });
        
        // site.css resolves against the base URL passed to loadDataWithBaseURL, so it loads from
        // the app's assets folder; name and description are appended as raw HTML.
        String html = "<link rel='stylesheet' type='text/css' href='site.css'  />";
        html += creditCard.fieldMapValues.name;
        html += " " + creditCard.fieldMapValues.descriptionContent;

        holder.webView.setVerticalScrollBarEnabled(false);
        holder.webView.setHorizontalScrollBarEnabled(false);
        // A null mime type makes the WebView treat the data as text/html.
        holder.webView.loadDataWithBaseURL("file:///android_asset/", html, null, "UTF-8", null);

        return convertView;
    }
    
    /**
     * setter for onApplyClickListener
     * 
     * @param listener the onApplyClickListener
     */
    public void setApplyClickListener(OnApplyClickListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the bitmap into the cache and saves it as a PNG in private storage.
     * 
     * @param bmp the bitmap object
     * @param url the url the bitmap came from
     */
    private void saveImage(Bitmap bmp, String url) {
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        String filename = AndroidUtils.getFileName(url);

        // Caching comes before the file write, so the in-memory copy stays available even if
        // writing fails.
        bitmapCache.put(filename, bmp);

        try {
            try {
                fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                os = new ObjectOutputStream(fos);
                // PNG is lossless, so Android ignores the quality value of 100 here.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (FileNotFoundException fnfe) {
                Log.e(TAG, "Error finding opening private stream", fnfe);
            } catch (IOException ioe) {
                Log.e(TAG, "Error opening object stream", ioe);
            }
        } finally {
            // Closing in this finally block runs whether or not the write succeeded, and close
            // errors are only logged.
            try {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing streams", e);
            }
        }
    }

    /**
     * Builds a default image
     */
    private void buildDefaultImage() {
        // After the first successful build, later calls return at once and every row shares one
        // bitmap.
        if (defaultImage == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            // inJustDecodeBounds is set to true so that the bitmap doesn't load into memory
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeResource(context.getResources(), R.drawable.cc_default_image, options);

            // Get the actual width and height from the options object
            final int actualWidth = options.outWidth;
            final int actualHeight = options.outHeight;

            int desiredWidth = AndroidUtils.getResizedDimension((int) AndroidUtils.getPixelfromDips(REQ_WIDTH, context), (int) AndroidUtils.getPixelfromDips(REQ_HEIGHT, context), actualWidth, actualHeight);
            int desiredHeight = AndroidUtils.getResizedDimension((int) AndroidUtils.getPixelfromDips(REQ_HEIGHT, context), (int) AndroidUtils.getPixelfromDips(REQ_WIDTH, context), actualHeight, actualWidth);
            
            // Now that we got the size of the bitmap, set the options to load into memory
            options.inJustDecodeBounds = false;
            // BitmapFactory keeps every Nth pixel in each direction, so a sample size of 2 decodes
            // a 560×388 resource as 280×194.
            options.inSampleSize = AndroidUtils.findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);

            Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cc_default_image, options);
            // Subsampling can still leave the bitmap above the target, so it is then scaled to the
            // exact size and the larger copy recycled; a null decode leaves defaultImage null, so
            // the next call retries.
            if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
                defaultImage = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
                tempBitmap.recycle();
            }
            else {
                defaultImage = tempBitmap;
            }
        }
    }

    /**
     * 
     * ViewHolder
     */
    static class ViewHolder {
        ImageView ccImage;
        ProgressBar progressBar;
        WebView webView;
        Button btnApply;
        /**
         * The row's current request is kept here so the next getView on this recycled row can
         * cancel it.
         */
        ImageLoader.ImageContainer imageContainer;
    }
}
