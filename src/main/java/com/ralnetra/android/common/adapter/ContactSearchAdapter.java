/*
 * Binds contact rows from a cursor whose column indexes and view ids are supplied by the caller,
 * with the sub-title used only when its view id is given. Thumbnails come from the application's
 * shared bitmap cache; on a cache miss the placeholder is shown and an asynchronous
 * ContactImageLoader is started. Each image view is tagged with its URI so a late result is
 * applied only if the row still shows that contact. setRequiredWidthPixels should be called before
 * rows bind, because loaders are created with the current value.
 */
package com.ralnetra.android.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.BitmapLRUCache;
import com.ralnetra.android.transfers.util.ContactImageLoader;

/**
 * Contacts adapter for auto-complete text views.
 * 
 */
public class ContactSearchAdapter extends CursorAdapter {
  /**
   * Sentinel meaning no sub-title view; hasSubTitleView compares subTitleResId against it.
   */
  private static final int NO_RESOURCE = -1;

  private final LayoutInflater inflater;
  private final BitmapLRUCache bitmapCache;
  private final int layoutResId;
  private final int imageColumn;
  private final int titleColumn;
  private final int subTitleColumn;
  private final int imageResId;
  private final int titleResId;
  private final int subTitleResId;

  private Bitmap defaultImage;

  private float requiredWidthPixels;

  private ContactImageLoader downloader;

  public ContactSearchAdapter(Context context, Cursor c, int layoutResId, int imageResId,
    int titleResId, int imageColumn, int titleColumn) {
    this(context, c, layoutResId, imageResId, titleResId, NO_RESOURCE, imageColumn, titleColumn,
      NO_RESOURCE);
  }

  public ContactSearchAdapter(Context context, Cursor c, int layoutResId, int imageResId,
    int titleResId, int subTitleResId, int imageColumn, int titleColumn, int subTitleColumn) {
    // Flags 0 means CursorAdapter neither auto-requeries nor registers a content observer on the
    // cursor.
    super(context, c, 0);

    // Cache layout inflater and thumbnail cache for use in bindView/newView
    inflater = LayoutInflater.from(context);
    bitmapCache =
        ((NFCUApplication) context.getApplicationContext()).getPhotoThumbnailCache();

    this.layoutResId = layoutResId;

    this.imageResId = imageResId;
    this.titleResId = titleResId;
    this.subTitleResId = subTitleResId;

    this.imageColumn = imageColumn;
    this.titleColumn = titleColumn;
    this.subTitleColumn = subTitleColumn;

  }

  @Override
  public CharSequence convertToString(Cursor cursor) {
    if (hasSubTitleView()) {
      return cursor.getString(subTitleColumn);
    } else {
      return cursor.getString(titleColumn);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    RelativeLayout itemView = (RelativeLayout) inflater.inflate(layoutResId, parent, false);

    // initialize ViewHolder as tag in itemView
    ViewHolder holder = new ViewHolder();

    holder.title = (TextView) itemView.findViewById(titleResId);
    holder.image = (ImageView) itemView.findViewById(imageResId);

    if (hasSubTitleView()) {
      holder.subTitle = (TextView) itemView.findViewById(subTitleResId);
    }

    // store reference to holder
    itemView.setTag(holder);
    return itemView;

  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final ViewHolder holder = (ViewHolder) view.getTag();
    holder.title.setText(cursor.getString(titleColumn));

    if (hasSubTitleView()) {
      holder.subTitle.setText(cursor.getString(subTitleColumn));
    }

    final String imageUri = cursor.getString(imageColumn);

    // The URI tag is what the loader callback compares against, so a recycled row that has since
    // been bound to another contact ignores an outdated image.
    holder.image.setTag(imageUri);

    if (imageUri == null) {
      // A row without an image URI decodes the placeholder on each bind instead of reusing
      // defaultImage.
      holder.image.setImageBitmap(BitmapFactory.decodeResource(context
          .getResources(), R.drawable.ic_contact_picture_holo_light));
    } else {

      final Bitmap cachedImage = bitmapCache.get(imageUri);

      if (cachedImage == null) {
        // Decoded lazily on the first cache miss and shared by all later misses.
        if (defaultImage == null) {
          defaultImage =
              BitmapFactory.decodeResource(context.getResources(),
                  R.drawable.ic_contact_picture_holo_light);
        }

        holder.image.setImageBitmap(defaultImage);

        // A new loader is started on every cache miss; the field keeps only the most recent one.
        // The same value is passed for both dimensions, and it is 0 until setRequiredWidthPixels
        // is called.
        downloader =
            new ContactImageLoader(context, requiredWidthPixels, requiredWidthPixels);

        downloader.execute(imageUri);
        downloader.setTaskListener(new ContactImageLoader.onTaskCompleted() {
          @Override
          public void onCompleted(Bitmap b, String u) {
            if (b != null && u != null && u.equals(holder.image.getTag())) {
              holder.image.setImageBitmap(b);
            }
          }
        }, imageUri);
      } else {
        holder.image.setImageBitmap(cachedImage);
      }
    }
  }

  private boolean hasSubTitleView() {
    return subTitleResId != NO_RESOURCE;
  }

  public void setRequiredWidthPixels(float pixels) {
    requiredWidthPixels = pixels;
  }

  private class ViewHolder {
    TextView title;
    TextView subTitle;
    ImageView image;
  }
}
