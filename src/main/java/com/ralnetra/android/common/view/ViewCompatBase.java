package com.ralnetra.android.common.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ViewCompat for devices below API 16, which only have setBackgroundDrawable.
 */
public class ViewCompatBase implements ViewCompat {

    @Override
    @SuppressWarnings("deprecation")
    public void setBackground(View v, Drawable d) {
        v.setBackgroundDrawable(d);
    }
}
