package com.ralnetra.android;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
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

    /** Presses a button of the dialog shown under this tag. */
    public void press(String tag, int which) {
        DialogFragment dialog = dialog(tag);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(which).performClick();
        host.settle();
    }

    public DialogFragment dialog(String tag) {
        return (DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static Fragment content(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    public static Fragment loginChild(Activity home) {
        return content(home).getChildFragmentManager().findFragmentById(R.id.container);
    }
}
