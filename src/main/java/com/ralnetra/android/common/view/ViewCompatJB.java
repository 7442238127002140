package com.ralnetra.android.common.view;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * ViewCompat for API 16 and later, where View.setBackground exists.
 */
public class ViewCompatJB implements ViewCompat {

    @Override
    @TargetApi(16)
    public void setBackground(View v, Drawable d) {
        v.setBackground(d);
    }
}
