/*
 * Wraps an expandable list adapter and forwards every call to it, changing only child views, which
 * are passed through decorate to add a drop shadow. Observers, equality, hashing and toString all
 * go to the wrapped adapter, so the list sees the wrapped adapter's notifications. decorate either
 * adapts a view that already has the drop shadow layout id or inflates a container around the
 * child. The shadow strip is visible only under the last child of a group.
 */
package com.ralnetra.android.common.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;

import com.ralnetra.android.R;
import com.ralnetra.android.common.view.ViewCompat;
import com.ralnetra.android.common.view.ViewCompatBase;
import com.ralnetra.android.common.view.ViewCompatJB;

public class DropShadowExpandableAdapterDecorator extends
  BaseExpandableListAdapter {

  private Context context;
  private BaseExpandableListAdapter baseAdapter;

  public DropShadowExpandableAdapterDecorator(Context context,
    BaseExpandableListAdapter baseAdapter) {
    this.context = context;
    this.baseAdapter = baseAdapter;
  }

  @Override
  public boolean hasStableIds() {
    return baseAdapter.hasStableIds();
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    // Observers register on the wrapped adapter so its notifyDataSetChanged calls reach the list
    // directly.
    baseAdapter.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    baseAdapter.unregisterDataSetObserver(observer);
  }

  @Override
  public void notifyDataSetChanged() {
    baseAdapter.notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetInvalidated() {
    baseAdapter.notifyDataSetInvalidated();
  }

  @Override
  public boolean areAllItemsEnabled() {
    return baseAdapter.areAllItemsEnabled();
  }

  @Override
  public boolean isEmpty() {
    return baseAdapter.isEmpty();
  }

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
  public int getGroupTypeCount() {
    return baseAdapter.getGroupTypeCount();
  }

  @Override
  public int getGroupType(int groupPosition) {
    return baseAdapter.getGroupType(groupPosition);
  }

  @Override
  public int getChildTypeCount() {
    return baseAdapter.getChildTypeCount();
  }

  @Override
  public int getChildType(int groupPosition, int childPosition) {
    return baseAdapter.getChildType(groupPosition, childPosition);
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return baseAdapter.getChild(groupPosition, childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return baseAdapter.getChildId(groupPosition, childPosition);
  }

  @Override
  public View getChildView(int groupPosition, int childPosition,
    boolean isLastChild, View convertView, ViewGroup parent) {

    View view = baseAdapter.getChildView(groupPosition, childPosition,
      isLastChild, convertView, parent);

    // The base adapter receives the original convertView, and its result is then wrapped or
    // adjusted.
    return decorate(context, isLastChild, parent, view);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return baseAdapter.getChildrenCount(groupPosition);
  }

  @Override
  public Object getGroup(int groupPosition) {
    return baseAdapter.getGroup(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return baseAdapter.getGroupCount();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return baseAdapter.getGroupId(groupPosition);
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
    View convertView, ViewGroup parent) {
    return baseAdapter.getGroupView(groupPosition, isExpanded, convertView,
      parent);
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return baseAdapter.isChildSelectable(groupPosition, childPosition);
  }

  /**
   * Returns the view group to display in place of view. The API-specific ViewCompat is chosen only
   * when a background has to be moved.
   */
  @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
  public static View decorate(Context context, boolean isLastChild, ViewGroup parent,
      View view) {
    // Create a ViewCompat instance and leverage API specific
    // implementation of view background.

    ViewGroup viewGroup;

    // Case for a view already built from the drop shadow layout: its background and click and
    // focus flags move to the first child of the inner container so the shadow area outside stays
    // plain and inert.
    if (view.getId()==R.id.drop_shadow_layout) {
      // we need to remove the background from this one for the shadow to show
      // correctly
      // and then copy the background to the nested view group.
      viewGroup = (ViewGroup) view;
      FrameLayout containerLayout =
          (FrameLayout) viewGroup
            .findViewById(R.id.drop_shadow_view_container);
      View decoratedView = containerLayout.getChildAt(0);
      if (viewGroup.getBackground()!=null) {
        ViewCompat viewCompat;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
          viewCompat = new ViewCompatJB();
        } else {
          viewCompat = new ViewCompatBase();
        }
        viewCompat
            .setBackground(decoratedView, viewGroup.getBackground().getConstantState().newDrawable());
        viewGroup.setBackgroundResource(0);
      }
      
      // copy over clickable and focusable properties.
      decoratedView.setClickable(viewGroup.isClickable());
      decoratedView.setFocusable(viewGroup.isFocusable());
      // After the flags are copied, the outer group is made non-clickable and non-focusable so
      // touches and focus go to the inner view.
      viewGroup.setClickable(false);
      viewGroup.setFocusable(false);
      
    } else {

      // copy the tag over
      viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
        R.layout.drop_shadow_container, parent, false);
      // Copying the tag keeps whatever the base adapter stored on the child, such as a view
      // holder, reachable from the returned outer view.
      viewGroup.setTag(view.getTag());
      FrameLayout containerLayout =
          (FrameLayout) viewGroup
          .findViewById(R.id.drop_shadow_view_container);
      containerLayout.addView(view);
    }
    View dropShadowLayout = viewGroup.findViewById(
        R.id.drop_shadow_view_layout);
    // The shadow shows only under the last child, so a group's children read as one block with a
    // single shadow at its bottom.
    if (isLastChild) {
      dropShadowLayout.setVisibility(ViewGroup.VISIBLE);
    } else {
      dropShadowLayout.setVisibility(ViewGroup.GONE);
    }

    return viewGroup;

  }
}
