package com.ralnetra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnetra.android.common.activity.WhatsNewActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.activity.SplashScreenActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;

/**
 * Does what a person does at the app's screens, and only that: starts it from the launcher,
 * picks drawer entries, types into fields and taps; the Host runs what the taps start.
 */
public final class Person {

    public final Host host;

    public Person(Host host) {
        this.host = host;
    }

    /** Starts the app from the launcher and dismisses What's New, as on a first start. */
    public HomeDrawerActivity startApp() {
        host.launch(SplashScreenActivity.class);
        if (host.current() instanceof WhatsNewActivity) {
            tap(R.id.enjoy);
        }
        return (HomeDrawerActivity) host.current();
    }

    /** Starts the app and signs in on the Accounts entry's form. */
    public HomeDrawerActivity signIn(String accessNumber, String password) {
        HomeDrawerActivity home = startApp();
        View form = loginChild(home).getView();
        type(form, R.id.accessNumberEditText, accessNumber);
        type(form, R.id.passwordEditText, password);
        tap(form, R.id.signInButton);
        return home;
    }

    /** Picks the drawer entry with this title. */
    public void open(int titleId) {
        HomeDrawerActivity home = (HomeDrawerActivity) host.current();
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        int position = DrawerAdapter.getTitlePosition(titleId);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        host.settle();
    }

    /** Touches the field, which takes the focus, and types the text. */
    public void type(View root, int id, String text) {
        TextView field = (TextView) root.findViewById(id);
        host.focus(field);
        field.setText(text);
    }

    public void type(int id, String text) {
        type(host.current().getWindow().getDecorView(), id, text);
    }

    public void tap(View root, int id) {
        root.findViewById(id).performClick();
        host.settle();
    }

    public void tap(int id) {
        tap(host.current().getWindow().getDecorView(), id);
    }

    /** Types into a search field and presses the keyboard's search key. */
    public void search(View root, int id, String text) {
        TextView field = (TextView) root.findViewById(id);
        host.focus(field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
    }

    /** Picks an entry of a spinner. */
    public void choose(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
    }

    /** Taps a row of a list (positions count its header rows). */
    public void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    /** Presses and holds a row of a list. */
    public void longPressRow(ListView list, int position) {
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        listener.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    /** Picks an item of the screen's action bar or overflow menu. */
    public void pickMenuItem(int id) {
        shadowOf(host.current()).clickMenuItem(id);
        host.settle();
    }

    /** Touches a view as a finger does (down, then up), for views that act on the touch itself. */
    public void touch(int id) {
        View view = host.current().findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
    }

    /** Presses the device's Back button. */
    public void back() {
        host.current().onBackPressed();
        host.settle();
    }

    /** Presses a button of the dialog shown under this tag. */
    public void press(String tag, int which) {
        DialogFragment dialog = dialog(tag);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(which).performClick();
        host.settle();
    }

    /** The message of the dialog shown under this tag. */
    public String dialogMessage(String tag) {
        android.app.Dialog dialog = dialog(tag).getDialog();
        TextView body = (TextView) dialog.findViewById(R.id.dialogTextView);
        return body != null ? body.getText().toString()
                : org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage().toString();
    }

    /** The dialog shown under this tag, by the screen or by any of its fragments. */
    public DialogFragment dialog(String tag) {
        return find(((FragmentActivity) host.current()).getSupportFragmentManager(), tag);
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        if (found instanceof DialogFragment) {
            return (DialogFragment) found;
        }
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                DialogFragment inner = fragment == null || !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), tag);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text contains this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Fragment content(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    public static Fragment loginChild(Activity home) {
        return content(home).getChildFragmentManager().findFragmentById(R.id.container);
    }
}
