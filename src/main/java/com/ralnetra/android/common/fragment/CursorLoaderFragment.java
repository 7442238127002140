/*
 * Serves three contacts-provider queries through the support LoaderManager: onCreateLoader picks a
 * query by loader id and reads an optional filter string from the args, the nested query
 * interfaces hold each query's URI, selection, projection and cursor column indexes, and the
 * finished and reset callbacks are forwarded to abstract methods a subclass implements. A subclass
 * starts a loader with one of the QUERY_ID values and a Bundle keyed by EXTRA_LOADER_FILTER, then
 * reads result columns through the matching index constants.
 */
package com.ralnetra.android.common.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class CursorLoaderFragment extends NFCUFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key for the filter, whose meaning depends on the query: a name fragment, a contact
     * id, or email search text.
     */
    protected static final String EXTRA_LOADER_FILTER = "extra_loader_filter";

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String filter = null;
        if (args != null) {
            filter = args.getString(EXTRA_LOADER_FILTER);
        }
        // Stays null for an id that no case handles, and that null is what gets returned.
        Loader<Cursor> cursorLoader = null;
        switch (id) {
        case ContactsQuery.QUERY_ID:
            // The filter is wrapped in % wildcards for the LIKE clause, so "ann" matches any
            // display name containing ann.
            cursorLoader = new CursorLoader(getActivity(), ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                                                ContactsQuery.SELECTION, new String[]{"%" + filter + "%"},
                                                ContactsQuery.SORT_ORDER);
            break;
        case ContactDetailsQuery.QUERY_ID:
            // Here the filter is the contact id bound to the CONTACT_ID=? placeholder, which
            // yields that contact's phone and postal rows.
            cursorLoader = new CursorLoader(getActivity(), ContactDetailsQuery.CONTENT_URI,
                                                ContactDetailsQuery.PROJECTION, ContactDetailsQuery.SELECTION,
                                                new String[]{filter}, ContactDetailsQuery.SORT_ORDER);
            break;
        case EmailQuery.QUERY_ID:
            // Use the filter URI only when there is text to filter by
            Uri contentUri = TextUtils.isEmpty(filter) ? EmailQuery.CONTENT_URI
                    : Uri.withAppendedPath(EmailQuery.FILTER_URI, Uri.encode(filter));
            // The email selection has no ? placeholder, so no arguments are passed and filtering
            // comes only from the URI path; for example "bob" becomes FILTER_URI/bob.
            cursorLoader = new CursorLoader(getActivity(), contentUri, EmailQuery.PROJECTION,
                                                EmailQuery.SELECTION, null, EmailQuery.SORT_ORDER);

            break;
        }
        return cursorLoader;
    }

    /**
     * Both callbacks pass straight through to the abstract hooks, so a subclass handles results
     * for every loader id in loadFinished and loaderReset.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loaderReset(loader);
    }

    protected abstract void loadFinished(Loader<Cursor> loader, Cursor data);

    protected abstract void loaderReset(Loader<Cursor> loader);

    /**
     * Resolves the theme's preferred list item height and converts it to pixels with the default
     * display's metrics, truncating to an int; for example, 64dp at density 2.0 gives 128.
     */
    protected int getListPreferredItemDimensionInPixels() {
        TypedValue typedValue = new TypedValue();
        // Resolve the preferred list item height attribute from the theme
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
        // Create a DisplayMetrics to get the resource from
        DisplayMetrics metrics = new DisplayMetrics();
        // Get the metrics from the activities default display
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Convert the resolved dimension to pixels
        return (int) typedValue.getDimension(metrics);
    }

    /**
     * On devices whose manufacturer is amazon, the selection drops the visible-group condition and
     * matches on display name only.
     */
    public interface ContactsQuery {
        // An identifier for the loader
        final static int QUERY_ID = 1;

        // A content URI for the Contacts table
        final static Uri CONTENT_URI = Contacts.CONTENT_URI;

        // The sort order for the table
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;

        // The selection filter
        @SuppressLint("InlinedApi")
        final static String SELECTION = (Build.MANUFACTURER.equalsIgnoreCase("amazon") ? ""
                : (Contacts.IN_VISIBLE_GROUP + "=1 AND "))
                + Contacts.DISPLAY_NAME_PRIMARY
                + " LIKE ?";

        /**
         * SORT_ORDER is also fetched as the last column, which is why SORT_KEY is index 3.
         */
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                Contacts._ID,
                Contacts.DISPLAY_NAME_PRIMARY,
                Contacts.PHOTO_THUMBNAIL_URI,
                SORT_ORDER };

        /**
         * Column positions in PROJECTION; these must change together with it.
         */
        final static int ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int PHOTO = 2;
        final static int SORT_KEY = 3;
    }

    /**
     * Selects the phone and postal address data rows of one contact, with the same amazon
     * exception for the visible-group condition as ContactsQuery.
     */
    public interface ContactDetailsQuery {
        // An identifier for the loader
        final static int QUERY_ID = 2;

        // A content URI for the Data table
        final static Uri CONTENT_URI = Data.CONTENT_URI;

        // The sort order for the table
        final static String SORT_ORDER = Data.MIMETYPE;

        // The selection filter
        final static String SELECTION = (Build.MANUFACTURER.equalsIgnoreCase("amazon") ? ""
                : (Contacts.IN_VISIBLE_GROUP + "=1 AND ")) + Data.CONTACT_ID + "=?"
                + " AND ("
                + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'"
                + " OR "
                + Data.MIMETYPE + "='" + StructuredPostal.CONTENT_ITEM_TYPE + "')";

        /**
         * A row's MIMETYPE tells whether the phone columns or the postal columns apply to it.
         */
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                Data.CONTACT_ID,
                Data.DISPLAY_NAME_PRIMARY,
                Data.MIMETYPE,
                Phone.NUMBER,
                Phone.TYPE,
                StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.TYPE,
                StructuredPostal.STREET,
                StructuredPostal.POBOX,
                StructuredPostal.CITY,
                StructuredPostal.REGION,
                StructuredPostal.POSTCODE
        };

        final static int ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int MIMETYPE = 2;
        final static int PHONE = 3;
        final static int PHONE_TYPE = 4;
        final static int ADDRESS = 5;
        final static int ADDRESS_TYPE = 6;
        final static int STREET = 7;
        final static int POBOX = 8;
        final static int CITY = 9;
        final static int REGION = 10;
        final static int POSTCODE = 11;
        /**
         * Equals MIMETYPE's index because the rows are sorted by MIMETYPE.
         */
        final static int SORT_KEY = 2;
    }

    public interface EmailQuery {
        // An identifier for the loader
        final static int QUERY_ID = 3;

        /**
         * A content URI for the Email table
         */
        final static Uri CONTENT_URI = Email.CONTENT_URI;

        /**
         * The sort order for the table
         */
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;

        /**
         * Restricts rows to the email mime type, so no argument placeholders are needed.
         */
        @SuppressLint("InlinedApi")
        final static String SELECTION = Email.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'";

        // A filter URI for the Email table
        final static Uri FILTER_URI = Email.CONTENT_FILTER_URI;

        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                Email._ID,
                Email.DISPLAY_NAME_PRIMARY,
                Email.ADDRESS,
                Email.PHOTO_THUMBNAIL_URI,
                Email.SORT_KEY_PRIMARY
        };

        /**
         * Indexes follow PROJECTION order, with SORT_KEY_PRIMARY last at 4.
         */
        final static int ID = 0;
        final static int DISPLAY_NAME = 1;
        final static int EMAIL_ADDRESS = 2;
        final static int PHOTO_THUMBNAIL_URI = 3;
        final static int SORT_KEY = 4;
    }

}
