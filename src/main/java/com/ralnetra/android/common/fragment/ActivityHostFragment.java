/*
 * Embeds an Activity inside a fragment: onCreateView starts the Activity class a subclass names
 * under one fixed tag and returns that Activity's window decor view as the fragment's view, and
 * getHostedActivity later finds the running instance by the same tag.
 */
package com.ralnetra.android.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that will host an Activity
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
    /**
     * Shared id for both starting and looking up the hosted Activity.
     */
    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), getActivityClass());
        Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View view = window != null ? window.getDecorView() : null;

        if (view != null) {
            ViewParent parent = view.getParent();

            // A view that already has a parent can't be added to another container, so the decor
            // view is detached first.
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }

            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);

            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return view;
    }

    /**
     * @return Activity Hosted by the Fragment
     */
    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    protected abstract Class<? extends Activity> getActivityClass();
}
