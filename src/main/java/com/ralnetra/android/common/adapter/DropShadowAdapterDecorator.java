package com.ralnetra.android.common.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and delegates everything to it, except that item views are placed in a
 * drop-shadow container whose shadow shows only under the last item.
 */
public class DropShadowAdapterDecorator extends BaseAdapter {

  private Context context;
  private ListAdapter baseAdapter;

  public DropShadowAdapterDecorator(Context context, ListAdapter baseAdapter) {
    this.context = context;
    this.baseAdapter = baseAdapter;
  }

  @Override
  public boolean hasStableIds() {
    return baseAdapter.hasStableIds();
  }

  /**
   * Observers go to the wrapped adapter, so its change notifications reach the list directly.
   */
  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    baseAdapter.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    baseAdapter.unregisterDataSetObserver(observer);
  }

  /**
   * Only a BaseAdapter can be told of changes; other adapters notify their observers themselves.
   */
  @Override
  public void notifyDataSetChanged() {
    if (baseAdapter instanceof BaseAdapter) {
      ((BaseAdapter) baseAdapter).notifyDataSetChanged();
    }
  }

  @Override
  public void notifyDataSetInvalidated() {
    if (baseAdapter instanceof BaseAdapter) {
      ((BaseAdapter) baseAdapter).notifyDataSetInvalidated();
    }
  }

  @Override
  public boolean areAllItemsEnabled() {
    return baseAdapter.areAllItemsEnabled();
  }

  @Override
  public boolean isEnabled(int position) {
    return baseAdapter.isEnabled(position);
  }

  @Override
  public boolean isEmpty() {
    return baseAdapter.isEmpty();
  }

  /**
   * Equality, hash and string all follow the wrapped adapter.
   */
  @Override
  public boolean equals(Object o) {
    return baseAdapter.equals(o);
  }

  @Override
  public int hashCode() {
    return baseAdapter.hashCode();
  }

  @Override
  public String toString() {
    return baseAdapter.toString();
  }

  @Override
  public int getViewTypeCount() {
    return baseAdapter.getViewTypeCount();
  }

  @Override
  public int getItemViewType(int position) {
    return baseAdapter.getItemViewType(position);
  }

  @Override
  public int getCount() {
    return baseAdapter.getCount();
  }

  @Override
  public Object getItem(int position) {
    return baseAdapter.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return baseAdapter.getItemId(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // convertView may be a container returned earlier by decorate, which is why decorate checks
    // the view's id.
    View view = baseAdapter.getView(position, convertView, parent);

    return decorate(context, position, getCount(), parent, view);
  }

  /**
   * Decorates the view at position of a list of count rows; the shadow shows only under the last
   * row (position == count - 1).
   */
  public static View decorate(Context context, int position, int count, ViewGroup parent,
      View view) {
    return DropShadowExpandableAdapterDecorator.decorate(context, position == count - 1, parent,
        view);
  }
}
