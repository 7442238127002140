/*
 * Holds an optional title and icon resource id, where -1 means no icon; isTall is true only when a
 * title is set and the id is zero or more.
 */
package com.ralnetra.android.common.model;

public final class HeaderModel {

  private final CharSequence title;
  private final int icon_res_id;

  public HeaderModel() {
    title = null;
    icon_res_id = -1;
  }

  public HeaderModel(CharSequence title, int icon_res_id) {
    this.title = title;
    this.icon_res_id = icon_res_id;
  }

  public CharSequence getTitle() {
    return title;
  }

  public int getIcon() {
    return icon_res_id;
  }

  public boolean isTall() {
    return title != null && icon_res_id > -1;
  }
}
