/*
 * Shows the user's saved favorite locations in a list, opens a detail screen on tap and offers
 * deletion on long press. LoadFavoritesTask loads favorites off the main thread on every onResume,
 * and again when the detail screen reports that the location is no longer a favorite; its
 * onPostExecute chooses between the list and the empty-state view. Deletion goes through
 * DeleteFavoriteDialogFragment, whose OK callback starts a background removal and at once calls
 * removeFavoriteFromList on the host activity, so the list changes without waiting for storage. A
 * header row shifts list positions by one, and both item listeners correct for it.
 */
package com.ralnetra.android.locations.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.locations.adapter.LocationsAdapter;
import com.ralnetra.android.locations.rest.Location;
import com.ralnetra.android.locations.util.FavoritesUtil;

public class FavoritesActivity extends DrawerActivity {
    private static final String EXTRA_LOCATION_POSITION = "com.navyfedral.android.EXTRA_LOCATION_POSITION";
    /**
     * Request code used to match the detail screen's result in onActivityResult.
     */
    private static final int ACTIVITY_LOCATION_DETAIL = 1;

    private LocationsAdapter adapter = null;
    private ListView list = null;
    /**
     * Empty-state view shown in place of the list when there are no favorites.
     */
    private ViewGroup noResults = null;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.locations_favorites_view );
        getSupportActionBar().setTitle( R.string.locations_favorites_subheader_text );
        list = (ListView)findViewById( R.id.list );
        // The header is added as not selectable and occupies list position 0, hence the position -
        // 1 in both listeners below.
        list.addHeaderView( getLayoutInflater().inflate( R.layout.locations_list_header_view, list, false ), null, false );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( final AdapterView<?> parent, View view, final int position, final long id ) {
                Intent intent = new Intent( getApplicationContext(), LocationDetailActivity.class );
                // A tap on the first favorite gives position 1, which is adapter index 0. The cast
                // assumes adapter items are Parcelable.
                intent.putExtra( "com.ralnetra.android.LOCATION", (Parcelable)adapter.getItem( position - 1 ) );
                startActivityForResult( intent, ACTIVITY_LOCATION_DETAIL );
            }
        } );
        list.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( final AdapterView<?> parent, final View view, final int position, final long id ) {
                final Bundle args = new Bundle();
                // Both the Location and its adapter index go into the arguments, so the dialog
                // holds what it needs to delete from storage and from the list.
                args.putParcelable( "com.ralnetra.android.LOCATION", (Location) adapter.getItem( position - 1 ) );
                args.putInt( EXTRA_LOCATION_POSITION, position - 1 );
                final DialogFragment frag = (DialogFragment)Fragment.instantiate( FavoritesActivity.this, DeleteFavoriteDialogFragment.class.getName(), args );
                frag.show( getSupportFragmentManager(), "alert" );
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        } );
        adapter = new LocationsAdapter( this, false );
        list.setAdapter( adapter );
        noResults = (ViewGroup)findViewById( R.id.noResults );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startActivity( this );
        AnalyticsTracker.trackPageView( this, "m:and:locat:favorites" );
        // Reloaded on every resume, so the list reflects the stored favorites each time the screen
        // comes back to the foreground.
        new LoadFavoritesTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeDrawerActivity.class );
        // CLEAR_TOP finishes the activities above an existing home activity, this one included,
        // rather than pushing a new copy on top; the extra passes a navigation selection to the
        // home screen.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra( "com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 5 );
        startActivity(intent);
    }

    private class LoadFavoritesTask extends AsyncTask<Void, Void, Location[]>{
        @Override
        protected Location[] doInBackground(final Void... params) {
            // Runs on a worker thread; the result may be null or empty, and onPostExecute handles
            // both.
            return FavoritesUtil.retrieveFavorites( FavoritesActivity.this.getApplicationContext() );
        }

        @Override
        protected void onPostExecute(final Location[] result) {
            // The adapter receives the result before visibility is chosen, so a null result is
            // passed through as it is.
            adapter.setLocations( result );

            // Null and zero length are treated alike: the list is hidden and the empty-state view
            // is shown.
            if ( result == null || result.length == 0 ) {
                list.setVisibility( View.GONE );
                noResults.setVisibility( View.VISIBLE );
            } else {
                list.setVisibility( View.VISIBLE );
                noResults.setVisibility( View.GONE );
            }
        }
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        switch ( requestCode ) {
            case ACTIVITY_LOCATION_DETAIL:
                if ( resultCode == RESULT_OK ) {
                    // The detail screen reports whether the location is still a favorite; a
                    // missing extra counts as false, so a reload runs.
                    final boolean favoriteFlag = data.getBooleanExtra( "com.ralnetra.android.EXTRA_LOCATION_FAVORITE_FLAG", false );

                    // Only a location that is no longer a favorite triggers a reload; if it stays
                    // a favorite, the current list is kept.
                    if ( !favoriteFlag ) {
                        new LoadFavoritesTask().execute();
                    }
                }
                break;
            default:
                super.onActivityResult( requestCode, resultCode, data );
                break;
        }
    }


    public static class DeleteFavoriteDialogFragment extends PositiveNegativeDialogFragment {
        private Location location;
        private int locationPosition;

        @Override
        public void onCreate( final Bundle savedInstanceState ) {
            // The location and index come from the arguments built in the long-click listener, and
            // the four dialog_fragment_* strings are added to that same bundle before
            // super.onCreate is called.
            location = (Location)getArguments().getParcelable( "com.ralnetra.android.LOCATION" );
            locationPosition = getArguments().getInt( EXTRA_LOCATION_POSITION );
            getArguments().putString( "dialog_fragment_positive_button_text", getString( R.string.ok_text ) );
            getArguments().putString( "dialog_fragment_negative_button_text", getString( R.string.cancel_text ) );
            getArguments().putString( "dialog_fragment_message", getString( R.string.dialog_locations_delete_favorite_text ) );
            getArguments().putString( "dialog_fragment_title", getString( R.string.dialog_locations_delete_favorite_title ) );
            super.onCreate( savedInstanceState );
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // A null negative callback means Cancel carries no action of its own here.
            return null;
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                public void onClick( final DialogInterface dialog, final int which ) {
                    final FavoritesActivity activity = (FavoritesActivity)getActivity();
                    AsyncTask<Void, Void, Void> deleteFavoriteTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground( final Void... params ) {
                            // The storage removal runs on a background thread, and its completion
                            // is not awaited.
                            FavoritesUtil.removeFavorite( activity, location );
                            return null;
                        }
                    };
                    deleteFavoriteTask.execute();
                    // The list is updated right away, before the background removal finishes;
                    // locationPosition is already an adapter index, offset for the header.
                    activity.removeFavoriteFromList( locationPosition );
                }
            };
        }
    }

    /**
     * Called from the dialog's OK callback; position is an adapter index, not a list position.
     */
    public void removeFavoriteFromList( final int position ) {
        adapter.removeLocation( position );
        // Shows the empty state only when the last item is removed; it never shows the list again,
        // since removal can only shrink it.
        if ( adapter.getCount() == 0 ) {
            list.setVisibility( View.GONE );
            noResults.setVisibility( View.VISIBLE );
        }
    }

}
