package com.ralnetra.android.common.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a background drawable on a view.
 */
public interface ViewCompat {
    /**
     * Each implementation decides which View call applies d to v.
     */
    public void setBackground(View v, Drawable d);
}
