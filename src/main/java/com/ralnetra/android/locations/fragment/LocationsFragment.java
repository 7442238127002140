/*
 * Shows nearby locations returned by a REST query, either as markers on a map or as a list,
 * centred on the device position, a geocoded search term or a point the user panned to. The
 * display coordinates drive every query: a device fix, a geocoding response or a large enough
 * camera move sets displayLatitude/displayLongitude, then callLocCoordService starts the LocCoord
 * request. LocCoordBroadcastReceiver sorts the reply, filterLocations narrows it using the filter
 * flags, and the map and list are redrawn from filteredLocations. The flags mapMoved and
 * isTextSearch decide which source may recentre the map, and the menu icon's drawable level
 * decides which view is visible.
 */
package com.ralnetra.android.locations.fragment;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.locations.activity.FavoritesActivity;
import com.ralnetra.android.locations.activity.LocationDetailActivity;
import com.ralnetra.android.locations.adapter.LocationsAdapter;
import com.ralnetra.android.locations.rest.GeoCodingOperation;
import com.ralnetra.android.locations.rest.LocCoordOperation;
import com.ralnetra.android.locations.rest.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * {@code LocationsFragment}
 * The Fragment for the Locations View
 */
public class LocationsFragment extends NFCUFragment implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener, NfcuProgressDialogFragment.HardStopListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * TAG to use for logging.
     */
    private static final String TAG = AndroidUtils.createTag(LocationsFragment.class);
    
    /**
     * Tag of the child SupportMapFragment, used to find a fragment the child FragmentManager
     * restored so a second one is not added after recreation.
     */
    private static final String MAP_FRAGMENT_TAG = "mapTag";
    private SupportMapFragment mapFragment;
    /**
     * Null until setupMap gets a non-null map from mapFragment; updateMapLocation and
     * addLocationsOverlaysAndZoom only touch it when the map layout is visible.
     */
    private GoogleMap map;
    /**
     * Marker id to Location, rebuilt on every addLocationsOverlaysAndZoom; the info window adapter
     * and onInfoWindowClick use it, and markers missing from it (the current-position marker) get
     * no custom window or detail screen.
     */
    private HashMap<String, Location> locationMarkers;

    public static final String EXTRA_DEVICE_LOCATION_ACCURACY = "com.ralnetra.android.EXTRA_DEVICE_LOCATION_ACCURACY";
    /**
     * -1 means no fix has been taken yet; getDeviceLocation and onLocationChanged test for this
     * exact value.
     */
    private float deviceAccuracy = -1.0F;
    public static final String EXTRA_DEVICE_LOCATION_LAT = "com.ralnetra.android.EXTRA_DEVICE_LOCATION_LAT";
    /**
     * Device coordinates stay 0.0 until the first fix, so the current-position marker is placed at
     * 0,0 until then.
     */
    private double deviceLatitude = 0.0;
    public static final String EXTRA_DEVICE_LOCATION_LON = "com.ralnetra.android.EXTRA_DEVICE_LOCATION_LON";
    private double deviceLongitude = 0.0;
    
    public static final String EXTRA_DISPLAY_LOCATION_LAT = "com.ralnetra.android.EXTRA_DISPLAY_LOCATION_LAT";
    /**
     * Centre of the map camera and of each LocCoord query; setupMap and updateMapLocation treat
     * 0.0 in either coordinate as not set.
     */
    private double displayLatitude = 0.0;
    public static final String EXTRA_DISPLAY_LOCATION_LON = "com.ralnetra.android.EXTRA_DISPLAY_LOCATION_LON";
    private double displayLongitude = 0.0;
    
    public static final String EXTRA_LOCATIONS = "com.ralnetra.android.EXTRA_LOCATIONS";
    public static final String EXTRA_FILTERED_LOCATIONS = "com.ralnetra.android.EXTRA_FILTERED_LOCATIONS";
    /**
     * locations holds the full sorted server result, filteredLocations the part that passes the
     * active filters; both start empty and are saved across recreation.
     */
    private Location[] locations = new Location[0];
    private Location[] filteredLocations = new Location[0];

    public static final String EXTRA_DISPLAYED_VIEW = "com.ralnetra.android.EXTRA_DISPLAYED_VIEW";
    /**
     * Drawable levels of the view-toggle menu icon; the icon level, not displayedView, is what
     * toggleLocationView reads.
     */
    private static final int LEVEL_LIST_VIEW = 0;
    private static final int LEVEL_MAP_VIEW = 1;
    /**
     * Only carries the restored icon level until onCreateOptionsMenu applies it.
     */
    private int displayedView = 0;
    
    /**
     * In degrees; the camera target must move more than this in either axis before a new query is
     * made.
     */
    private static final double LAT_MOVE_THRESHOLD = 0.2;
    private static final double LON_MOVE_THRESHOLD = 0.2;
    /**
     * Compares the new camera target with the current display point. Example: display latitude
     * 36.80 with the target at 36.95 differs by 0.15 and does nothing; at 37.05 it differs by
     * 0.25, so the target becomes the display point and a new query starts. Setting mapMoved stops
     * later device fixes from pulling the map back.
     */
    @Override
    public void onCameraChange(CameraPosition p) {
        if ((Math.abs(displayLatitude - p.target.latitude) > LAT_MOVE_THRESHOLD) ||
                (Math.abs(displayLongitude - p.target.longitude) > LON_MOVE_THRESHOLD)) {
            // While a text search is pending its geocoding result picks the centre, so camera
            // moves start no query; isTextSearch is cleared by a successful LocCoord reply or a
            // failed geocoding reply.
            if (!isTextSearch) {
                mapMoved = true;
                displayLatitude = p.target.latitude;
                displayLongitude = p.target.longitude;
                callLocCoordService();
            }
        }
    }
    
    /**
     * Filter flags come from updateFragment; with all of them false filterLocations keeps every
     * location.
     */
    private boolean filterBranchOnly = false;
    private boolean filterDeposits = false;
    private boolean filterNotRestricted = false;
    private boolean filterDriveThrough = false;
    private boolean filterMortgage = false;
    /**
     * Sent as the query distance; it starts at DEFAULT_ZOOM_MAP, 10, the same constant
     * updateMapLocation uses as camera zoom.
     */
    private int filterRadius = DEFAULT_ZOOM_MAP;
    /**
     * Raw distance string from the last filter selection, passed back to the filter dialog when it
     * is opened again.
     */
    private String selectedDistance;
    private static final int DEFAULT_ZOOM_MAP = 10;

    /**
     * Both receivers and filters are built in onCreate, registered in onResume and unregistered in
     * onPause, so responses are only handled while the fragment is resumed.
     */
    private IntentFilter locCoordFilter;
    private BroadcastReceiver locCoordReceiver;

    private IntentFilter geoCodingFilter;
    private BroadcastReceiver geoCodingReceiver;

    private LocationsAdapter listAdapter;
    private ListView listView;
    
    private ViewGroup noLocationsLayout;
    private View searchBar;
    private ViewGroup mapLayout;
    private View mapLegend;
    
    /**
     * When true, displayDeviceLocation ignores device fixes; set by large camera moves and text
     * searches, cleared by the current-location button.
     */
    private boolean mapMoved = false;
    // mapMoved as it was before the pending text search, put back if the geocoding fails.
    private boolean mapMovedBeforeSearch = false;
    /**
     * True from the search action until the matching LocCoord success or geocoding failure; it
     * also decides whether an empty result shows a not-found dialog.
     */
    private boolean isTextSearch = false;
    
    private View filterButton;
    private ImageView currentLocationButton;
    private ArrayAdapter<String> searchHintsAdapter;
    private AutoCompleteTextView searchTextView;

    /**
     * Null until onCreateOptionsMenu runs; its icon level is the record of which view is shown and
     * is what onSaveInstanceState saves.
     */
    private MenuItem viewToggle;
    private View noGoogleServicesView;
    private LocationClient locationClient;
    /**
     * Request code for the Play services resolution activity started in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 100;
    /**
     * In metres: a fix with accuracy at or below 75 is final and stops updates.
     */
    private static final int MIN_ACCURACY = 75;
    /**
     * A worse-than-final fix still replaces the stored one when accuracy improves by at least this
     * many metres.
     */
    private static final int ACCURACY_MOVE_THRESHOLD = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the device and display points, view level and both location arrays; keys that
        // are absent fall back to the field defaults.
        if (savedInstanceState != null) {
            deviceAccuracy = savedInstanceState.getFloat(EXTRA_DEVICE_LOCATION_ACCURACY, -1.0F);
            deviceLatitude = savedInstanceState.getDouble(EXTRA_DEVICE_LOCATION_LAT, 0.0);
            deviceLongitude = savedInstanceState.getDouble(EXTRA_DEVICE_LOCATION_LON, 0.0);
            displayLatitude = savedInstanceState.getDouble(EXTRA_DISPLAY_LOCATION_LAT, 0.0);
            displayLongitude = savedInstanceState.getDouble(EXTRA_DISPLAY_LOCATION_LON, 0.0);
            displayedView = savedInstanceState.getInt(EXTRA_DISPLAYED_VIEW, 0);
            
            Parcelable[] parcelableLocations = savedInstanceState.getParcelableArray(EXTRA_LOCATIONS);
            // A missing array leaves the empty default in place, so later loops never see null
            // here.
            if (parcelableLocations != null) {
                locations = new Location[parcelableLocations.length];
                for (int i = 0; i < parcelableLocations.length; i++) {
                    // Elements are cast one by one because getParcelableArray returns a
                    // Parcelable[] that cannot be cast to Location[] as a whole.
                    locations[i] = (Location)parcelableLocations[i];
                }
            }
            
            parcelableLocations = savedInstanceState.getParcelableArray(EXTRA_FILTERED_LOCATIONS);
            if (parcelableLocations != null) {
                filteredLocations = new Location[parcelableLocations.length];
                for (int i = 0; i < parcelableLocations.length; i++) {
                    filteredLocations[i] = (Location)parcelableLocations[i];
                }
            }
        }
        
        // Called here because getActivity is available once onCreate runs; it may show the
        // location-settings dialog before any view exists.
        checkLocationProviders();
        
        // Created without connecting; getDeviceLocation connects on demand and onConnected calls
        // it again once the connection is up.
        locationClient = new LocationClient(getActivity(), this, this);
        locCoordReceiver = new LocCoordBroadcastReceiver();
        locCoordFilter = OperationIntentFactory.createIntentFilter(LocCoordOperation.Response.class);
        geoCodingReceiver = new GeoCodingBroadcastReceiver();
        geoCodingFilter = OperationIntentFactory.createIntentFilter(GeoCodingOperation.Response.class);

    } // end onCreate method

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.locations_view, container, false);
        
        // After a configuration change the child manager restores the map fragment under this tag,
        // so it is only created and added when the lookup returns null.
        mapFragment = (SupportMapFragment) 
                getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if(mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.locationsMapFragment, mapFragment, MAP_FRAGMENT_TAG)
                .commit();
        }
        
        noLocationsLayout = (ViewGroup) rootView.findViewById(R.id.noLocationsLayout);
        searchBar = (ViewGroup) rootView.findViewById(R.id.searchBarLayout);
        mapLayout = (ViewGroup) rootView.findViewById(R.id.locationsMapFragment);
        mapLegend = rootView.findViewById(R.id.mapLegend);
        noGoogleServicesView = rootView.findViewById(R.id.noGoogleServices);
        
        // When AndroidUtils.hasJB() is false, a full-size, fully transparent FrameLayout is placed
        // over the map container.
        if (!AndroidUtils.hasJB()) {
            FrameLayout transFrame = new FrameLayout(getActivity());
            transFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            transFrame.setBackgroundColor(Color.parseColor("#00000000"));
            mapLayout.addView(transFrame);
        }
        
        listAdapter = new LocationsAdapter(getActivity(), true);
        listView = ((ListView) rootView.findViewById(R.id.list));
        // The header is added as not selectable, which shifts every adapter position in the
        // ListView by one.
        listView.addHeaderView(inflater.inflate(R.layout.locations_list_header_view, listView, false), null, false);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view, so shift the position back by one
                Location loc = (Location)(listAdapter.getItem(position - 1));
    
                Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
                intent.putExtra("com.ralnetra.android.LOCATION", loc);
                startActivity(intent);
            }
        });
        
        // Fills the list from filteredLocations, which is non-empty here only when it was restored
        // from saved state.
        addLocationsToList(); // need to set locations on load

        filterButton = rootView.findViewById(R.id.filterButton);
        // Passes the current filter flags and distance as arguments so the filter dialog opens
        // with the present selections.
        filterButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("com.ralnetra.android.EXTRA_BRANCH_ONLY_FLAG", filterBranchOnly);
                args.putBoolean("com.ralnetra.android.EXTRA_DEPOSITS_FLAG", filterDeposits);
                args.putBoolean("com.ralnetra.android.EXTRA_DRIVE_THROUGH_FLAG", filterDriveThrough);
                args.putBoolean("com.ralnetra.android.EXTRA_MORTGAGE_FLAG", filterMortgage);
                args.putBoolean("com.ralnetra.android.EXTRA_NOT_RESTRICTED_FLAG", filterNotRestricted);
                args.putString("com.ralnetra.android.EXTRA_DISTANCE", selectedDistance);
                FiltersDialogFragment dialog = (FiltersDialogFragment) 
                        Fragment.instantiate(getActivity(), FiltersDialogFragment.class.getName(), args);
                dialog.show(getActivity().getSupportFragmentManager(), "FiltersDialogTag");
            }
        });
        
        currentLocationButton = (ImageView) rootView.findViewById(R.id.currentLocationButton);
        currentLocationButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Clears the search text and mapMoved so the next device fix recentres the map and
                // starts a query.
                searchTextView.setText(null);
                mapMoved = false;
                getDeviceLocation();
            }
        });
        
        searchHintsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                SharedPreferencesUtil.getLocationsSearches(getActivity()));
        searchTextView = (AutoCompleteTextView) rootView.findViewById(R.id.searchTextView);
        searchTextView.setAdapter(searchHintsAdapter);
        // Gets the keyboard up on touch; returning false lets the view go on with its normal touch
        // handling.
        searchTextView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Configuration config = getResources().getConfiguration();

                // With a hardware keyboard present only focus is requested; otherwise the soft
                // keyboard is forced open.
                if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                    // there is a hardware keyboard, handle accordingly
                    v.requestFocusFromTouch();
                } else { // there is NOT a hardware keyboard, handle accordingly
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                return false;
            }
        });
        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean actionHandled = false;

                // Only the IME search action is consumed; any other action returns false and is
                // left to the view.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // hide the keyboard
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null) {
                        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        Log.w(TAG, "Couldn't find the inputManager");
                    }
                    
                    //this will save the search
                    String searchTerm = v.getText().toString();
                    // An empty term only shows a toast and starts no geocoding request.
                    if(!TextUtils.isEmpty(searchTerm)) {
                        // Set before the request so camera moves made while waiting do not start a
                        // competing LocCoord query.
                        isTextSearch = true;
                        SharedPreferencesUtil.saveLocationsSearch(getActivity(), searchTerm);

                        //reload the search suggestions
                        searchHintsAdapter.clear();
                        String[] tempSearches = SharedPreferencesUtil.getLocationsSearches(getActivity());
                        for(String entry : tempSearches) {
                            searchHintsAdapter.add(entry);
                        }
                        
                        // The old mapMoved is saved for GeoCodingBroadcastReceiver to restore on
                        // failure; setting it true keeps device fixes from replacing the searched
                        // centre.
                        mapMovedBeforeSearch = mapMoved;
                        mapMoved = true;
                        GeoCodingOperation.Request geoCodingRequest = new GeoCodingOperation.Request();
                        geoCodingRequest.address = searchTerm;
                        // The request runs in a service; its result comes back through the
                        // broadcast handled by GeoCodingBroadcastReceiver.
                        getActivity().startService(
                                OperationIntentFactory.createIntent(getActivity(), geoCodingRequest));
                    } else {
                        Toast.makeText(getActivity(), R.string.locations_no_search_criteria_text, 
                                Toast.LENGTH_SHORT).show();
                    }
                    // The search action counts as handled even for an empty term, so the IME does
                    // not act on it again.
                    actionHandled = true;
                }
                return actionHandled;
            }
        });
        
        return rootView;
    } // end onCreateView method

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_locations);

        // Makes the host call onCreateOptionsMenu, which is where the saved view level is applied.
        this.setHasOptionsMenu(true);

    } // end onActivityCreated method

    @Override
    public void onResume() {
        super.onResume();
        
        // Registered with a permission, so only broadcasters holding that permission reach these
        // receivers.
        getActivity().registerReceiver(
                locCoordReceiver, locCoordFilter, "com.ralnetra.android.perm.USES_REST", null);

        getActivity().registerReceiver(
                geoCodingReceiver, geoCodingFilter, "com.ralnetra.android.perm.USES_REST", null);
        
        // Availability is rechecked on every resume; showGooglePlayError picks the views, and
        // setupMap runs only when that leaves the map layout visible.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        showGooglePlayError(status);
        if(status == ConnectionResult.SUCCESS && mapLayout.getVisibility() == View.VISIBLE) {
            setupMap();
        }

    } // end onResume method
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Unregisters both receivers registered in onResume, so responses arriving while paused
        // are not handled here.
        getActivity().unregisterReceiver(locCoordReceiver);
        
        getActivity().unregisterReceiver(geoCodingReceiver);
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putFloat(EXTRA_DEVICE_LOCATION_ACCURACY, deviceAccuracy);
        outState.putDouble(EXTRA_DEVICE_LOCATION_LAT, deviceLatitude);
        outState.putDouble(EXTRA_DEVICE_LOCATION_LON, deviceLongitude);
        outState.putDouble(EXTRA_DISPLAY_LOCATION_LAT, displayLatitude);
        outState.putDouble(EXTRA_DISPLAY_LOCATION_LON, displayLongitude);
        outState.putParcelableArray(EXTRA_LOCATIONS, locations);
        outState.putParcelableArray(EXTRA_FILTERED_LOCATIONS, filteredLocations);
        // Saved from the icon only after the menu exists; otherwise the key is absent and onCreate
        // restores level 0, LEVEL_LIST_VIEW.
        if(viewToggle != null && viewToggle.getIcon()!= null) {
            outState.putInt(EXTRA_DISPLAYED_VIEW, viewToggle.getIcon().getLevel());
        }
    }
    
    @Override
    public void onStop() {
        // Updates are only removed while connected; the client is then disconnected on every stop
        // and reconnected lazily by getDeviceLocation.
        if (locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
        }
        locationClient.disconnect();
        super.onStop();
    }
    
    /**
     * Create the menu item for the Fragment.
     * 
     * @param menu Displays the menu item.
     * @param inflater Inflates the menu item for display.
     * 
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.locations_menu, menu);
        // The restored level is applied to the icon before toggleLocationView reads it to choose
        // the visible view.
        viewToggle = menu.findItem(R.id.locations_viewtoggle_item);
        viewToggle.getIcon().setLevel(displayedView);
        
        toggleLocationView();

    } // end onCreateOptionsMenu method

    /**
     * Handlers for when the menu item is selected.
     * 
     * @param item Contains the menu item that is selected.
     * @return True iff the menu selection was handled.
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.locations_favorites_item:
                Intent intent = new Intent(getActivity(), FavoritesActivity.class);
                // NEW_TASK with CLEAR_TOP clears any activities above an existing
                // FavoritesActivity instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
                
            case R.id.locations_viewtoggle_item:
                // Flips the icon level between 0 and 1; toggleLocationView then shows the view
                // that matches the new level.
                if(viewToggle.getIcon().getLevel() == LEVEL_LIST_VIEW) {
                    viewToggle.getIcon().setLevel(LEVEL_MAP_VIEW);
                } else {
                    viewToggle.getIcon().setLevel(LEVEL_LIST_VIEW);
                }

                toggleLocationView();
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        
        return isHandled;
    } // end onOptionsItemSelected method

    /**
     * For any status other than SUCCESS, hides the search bar, list and map and shows the
     * missing-services panel; for SUCCESS it shows the search bar and map.
     */
    private void showGooglePlayError(final int statusCode) {
        if(statusCode != ConnectionResult.SUCCESS) {
            searchBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
            noGoogleServicesView.setVisibility(View.VISIBLE);
            Button getGoogleServices = (Button) noGoogleServicesView.findViewById(R.id.getGoogleServicesButton);
            
            TextView errorTextMissingGooglePlayView = (TextView) noGoogleServicesView.findViewById(R.id.errorTextMissingGooglePlayView);
            // On devices whose manufacturer matches this string (case-insensitive) no update is
            // offered: the button is hidden and only the unavailable text is shown.
            if(Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                //google play can not be updated on amazon devices
                getGoogleServices.setVisibility(View.INVISIBLE);
                errorTextMissingGooglePlayView.setText(R.string.locations_google_play_unavailable_text);
                errorTextMissingGooglePlayView.setVisibility(View.VISIBLE);
                noGoogleServicesView.setVisibility(View.VISIBLE);
            } else {
                getGoogleServices.setVisibility(View.VISIBLE);
                errorTextMissingGooglePlayView.setText(R.string.locations_missing_google_play_text);
                errorTextMissingGooglePlayView.setVisibility(View.VISIBLE);
                noGoogleServicesView.setVisibility(View.VISIBLE);
                getGoogleServices.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        try {
                            // Invoke the default Google Play app to install
                            // or update the package
                            PendingIntent pendingIntent =
                                GooglePlayServicesUtil.getErrorPendingIntent(statusCode,
                                        getActivity(), 0);
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            // If the pending intent is canceled for some reason
                            // just ignore it
                        } catch (ActivityNotFoundException e) {
                            //this is also potentially launched if the device is running a bad play store
                            Toast.makeText(getActivity(), 
                                    getActivity().getString(R.string.locations_missing_google_play), Toast.LENGTH_LONG).show();
                        }
                    }
                    
                });
            }
        } else {
            searchBar.setVisibility(View.VISIBLE);
            // The list is only made invisible here; toggleLocationView decides later which view
            // really shows.
            listView.setVisibility(View.INVISIBLE);
            mapLayout.setVisibility(View.VISIBLE);
            noGoogleServicesView.setVisibility(View.GONE);
        }   
    }

    /**
     * Runs only while map is null, so listeners and the info window adapter are set once; if
     * getMap returns null nothing is stored and the next call tries again.
     */
    private void setupMap() {
        if(map == null) {
            map = mapFragment.getMap();

            if (map != null) {
                
                map.getUiSettings().setCompassEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.setInfoWindowAdapter(new LocationMarkerInfoWindowAdapter());
                map.setOnInfoWindowClickListener(this);
                map.setOnCameraChangeListener(this);
                
                // A restored display point is reused; otherwise the map waits for a device fix,
                // which may first need the client to connect.
                if(displayLatitude != 0.0 && displayLongitude != 0.0) {
                    updateMapLocation();
                } else {
                    getDeviceLocation();
                }
            }
        }
    }
    
    private void updateMapLocation() {
        // Does nothing while the map is hidden or the display point is unset, so callers may
        // invoke it at any time.
        if(mapLayout.getVisibility() == View.VISIBLE && displayLatitude != 0.0 && displayLongitude != 0.0) {
            // Stops any running animation before starting the move to the new centre at zoom 10.
            map.stopAnimation();
            
            CameraPosition cameraPosition;
            
            CameraPosition.Builder cameraBuilder = CameraPosition.builder();
            cameraBuilder.target(new LatLng(displayLatitude, displayLongitude));
            cameraBuilder.zoom(DEFAULT_ZOOM_MAP);
            
            cameraPosition = cameraBuilder.build();
            
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            
            // Markers are redrawn right after the camera move starts, so they match the new
            // centre.
            addLocationsOverlaysAndZoom();
        }
    }
    
    /**
     * Places the current location and the filtered locations on the map and zooms to fit them.
     */
    public void addLocationsOverlaysAndZoom() {
        // getActivity is checked because this also runs from broadcast receivers and after filter
        // changes, when the fragment may be detached.
        if(mapLayout.getVisibility() == View.VISIBLE && getActivity() != null) {
            // Removes every marker from the last draw before the current-position and location
            // markers are added again.
            map.clear();
            
            MarkerOptions options = new MarkerOptions()
                .position(new LatLng(deviceLatitude, deviceLongitude))
                    .title(getString(R.string.locations_current_location_text))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_indicator_current_position));

            map.addMarker(options);
            
            // With no filtered locations only the current-position marker is drawn and the camera
            // is not fitted to bounds.
            if(filteredLocations != null && filteredLocations.length > 0){
                
                LatLngBounds.Builder mapBoundsBuilder = LatLngBounds.builder();

                // keep a copy of all the location markers so we can use them later to show additional information
                locationMarkers = new HashMap<String, Location>(filteredLocations.length);
                Marker marker = null;

                for (Location location : filteredLocations) {
                    marker = null;
                    LatLng newCoord = new LatLng(location.lat, location.lon);
                    mapBoundsBuilder = mapBoundsBuilder.include(newCoord);
                    options = new MarkerOptions()
                        .position(newCoord)
                            .title(location.name)
                            .snippet(location.myradius +
                                    "," +
                                    location.getCompleteAddress());
                    
                    // Only the three location types tested here get a marker; others are still
                    // part of the bounds but get no marker and no entry in locationMarkers.
                    if (location.locationType.equals("Branch")) {
                        marker = map.addMarker(options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_blue)));
                    } else if (location.locationType.equals("Free ATM")) {
                        marker = map.addMarker(options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_orange)));
                    } else if (location.locationType.equals("Navy ATM")) {
                        marker = map.addMarker(options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_green)));
                    } 
                    
                    if (marker != null && marker.getId() != null && location != null) {
                        locationMarkers.put(marker.getId(), location );
                    }

                    // filteredLocations keeps the distance order of locations, so the first entry,
                    // the nearest one, has its info window opened.
                    if (location == filteredLocations[0] && marker != null) {
                        marker.showInfoWindow();
                    }

                    
                }
                
                // The display point is added to the bounds so a searched or panned-to centre stays
                // on screen together with the results.
                mapBoundsBuilder = mapBoundsBuilder.include(new LatLng(displayLatitude, displayLongitude));

                final View mapView = mapFragment.getView();
                final LatLngBounds bounds = mapBoundsBuilder.build();
                
                // wait for the map to be laid out before zooming to the bounds
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @SuppressWarnings("deprecation") // We use the new method when supported
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so the camera is
                            // fitted once per draw; below SDK 16 only the older method name
                            // exists.
                            if (Build.VERSION.SDK_INT < 16) {
                                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            
                            map.animateCamera(
                                    CameraUpdateFactory.newLatLngBounds(bounds , 20));
                        }
                    });
                }
            }
        }
    }
        
    private void addLocationsToList() {
        listAdapter.setLocations(filteredLocations);
        // Scrolls back to the top so a new result set is seen from its nearest entry.
        listView.setSelection(0);
    }

    public void toggleLocationView() {
        
        // Icon level LEVEL_MAP_VIEW shows the list and LEVEL_LIST_VIEW shows the map. In list
        // mode, whether the list or the empty layout shows depends on the unfiltered locations
        // array.
        if (viewToggle.getIcon().getLevel() == LEVEL_MAP_VIEW) {
            AnalyticsTracker.trackPageView(getActivity(), "m:and:locat:list");
            mapLayout.setVisibility(View.GONE);
            mapLegend.setVisibility(View.GONE);
            if (locations != null && locations.length > 0) {
                listView.setVisibility(View.VISIBLE);
                noLocationsLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                noLocationsLayout.setVisibility(View.VISIBLE);
            }

        } else {
            AnalyticsTracker.trackPageView(getActivity(), "m:and:locat:map");
            mapLayout.setVisibility(View.VISIBLE);
            mapLegend.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noLocationsLayout.setVisibility(View.GONE);
            // The first switch to the map sets it up; later switches just recentre and redraw
            // markers.
            if(map == null) {
                setupMap();
            } else {
                updateMapLocation();
            }
        }
    }

    private void callLocCoordService() {
        LocCoordOperation.Request locCoordRequest = new LocCoordOperation.Request();
        locCoordRequest.lat = displayLatitude;
        locCoordRequest.lon = displayLongitude;
        // The query uses the current display point and filterRadius as its distance.
        locCoordRequest.dist = filterRadius;

        // Skipped when detached, since both building the intent and starting the service need the
        // activity.
        if(getActivity() != null) {
            getActivity().startService(
                    OperationIntentFactory.createIntent(getActivity(), locCoordRequest));
        }
    }
    
    /**
     * 
     * {@code LocCoordBroadcastReceiver}
     * The BroadcastReceiver to act on the response from Location REST call.
     * 
     */
    private class LocCoordBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The response is read from the application's store by type, not from the broadcast
            // intent.
            LocCoordOperation.Response locationResponse = 
            OperationIntentFactory.getRestResponse(
                            (NFCUApplication) context.getApplicationContext(),
                            LocCoordOperation.Response.class);
            if (locationResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                locations = locationResponse.coordLocation.data.locations;

                // Sorts ascending by myradius with LocationDistanceComparator before filtering, so
                // the map and list both run from nearest to farthest.
                Arrays.sort(locations, new LocationDistanceComparator());

                // Filter, map redraw and list refresh run in this order because the last two read
                // the filteredLocations the first one builds.
                filterLocations();
                addLocationsOverlaysAndZoom();
                addLocationsToList();
                
                if (locations == null || locations.length == 0) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Error no locations available");
                    }
                    // An empty result shows the not-found dialog only for a text search; a device
                    // fix or a pan just leaves the view empty.
                    if(isTextSearch) {
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_title", getString(R.string.dialog_locations_not_found_title));
                        args.putString("dialog_fragment_message", getString(R.string.dialog_locations_not_found_text));
                        DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
                        dialog.show(getFragmentManager(), "alert");
                    }
                    
                    // The list and empty layout are only switched while the list is on screen
                    // (icon level LEVEL_MAP_VIEW), so the map view is left as it is.
                    if (viewToggle.getIcon().getLevel() == LEVEL_MAP_VIEW) {
                        noLocationsLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {

                    if (viewToggle.getIcon().getLevel() == LEVEL_MAP_VIEW) {
                        noLocationsLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
                
                // Cleared only after the result is shown, so camera moves made while waiting for a
                // search started no extra query.
                isTextSearch = false;
                
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Error LocCoord service call");
                }
                Bundle args = new Bundle();
                // Only the first error is used to pick the dialog text.
                Operation.ResponsePayload.Error error = locationResponse.getPayload().errors[0];
                // Error code -2000 selects the no-connection dialog; any other code shows a system
                // error, with the server message when one is present.
                if (TextUtils.equals("-2000", error.errorCode)) {
                    args.putString("dialog_fragment_title", getString(R.string.no_connection_dialog_title));
                    args.putString("dialog_fragment_message", getString(R.string.no_connection_dialog_text));
                } else {
                    args.putString("dialog_fragment_title", getString(R.string.system_error_dialog_title));
                    if(TextUtils.isEmpty(error.errorMsg)) {
                        args.putString("dialog_fragment_message", getString(R.string.generic_network_error_dialog_text));
                    } else {
                        args.putString("dialog_fragment_message", error.errorMsg);
                    }
                }
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),OkDialogFragment.class.getName(), args);
                // The error dialog cannot be dismissed by cancelling it, only with its button.
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "alert");
            }
        } // end onReceive method       
    } // end LocCoordBroadcastReceiver class


    private class GeoCodingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            GeoCodingOperation.Response geoCodeResponse = 
            OperationIntentFactory.getRestResponse(
                            (NFCUApplication) context.getApplicationContext(),
                            GeoCodingOperation.Response.class);
            if (geoCodeResponse.status == 
                    GeoCodingOperation.Response.Status.OK) {
                // The first geocoding result becomes the display point; the map moves there before
                // the LocCoord query starts.
                displayLatitude = geoCodeResponse.results[0].geometry.location.lat;
                displayLongitude = geoCodeResponse.results[0].geometry.location.lng;
                
                updateMapLocation();
                // isTextSearch stays true here and is cleared when this query's LocCoord success
                // arrives.
                callLocCoordService();
            } else {
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Error GeoCoding service");
                }
                // On failure the search state is reset and mapMoved goes back to its value before
                // the search, so device fixes recentre the map again if they did before.
                isTextSearch = false;
                mapMoved = mapMovedBeforeSearch;
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title", getString(R.string.dialog_locations_geocoding_error_title));
                args.putString("dialog_fragment_message", getString(R.string.dialog_locations_geocoding_error_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),OkDialogFragment.class.getName(), args);
                dialog.show(getFragmentManager(), "alert");
                
            }
        } // end onReceive method       
    } // end GeoCodingBroadcastReceiver class

    
    public void filterLocations() {
        
        ArrayList<Location> toUse = new ArrayList<Location>();
        
        // Filtering is on when any flag is set; with none set every location is kept.
        boolean filtering = filterBranchOnly | filterDeposits | filterNotRestricted | filterDriveThrough | filterMortgage;

        List<String> notes;
        for(Location loc : locations) {
            notes = Arrays.asList(loc.notes);
            // A location is dropped when any active filter fails. Example: with deposits and
            // drive-through on, a location whose notes hold only "Accepts Deposits" lacks
            // "Drive-Thru" and is left out.
            if(filtering && 
                    ((filterBranchOnly && !loc.locationType.equals("Branch")) || 
                    (filterDeposits && !notes.contains("Accepts Deposits")) || 
                    (filterNotRestricted && notes.contains("Restricted Access")) ||
                    (filterDriveThrough && !notes.contains("Drive-Thru")) ||
                    (filterMortgage && !notes.contains("Mortgage Counseling Available")))) {
                
            } else {
                toUse.add(loc);
            }
        }
        // Built by scanning locations in order, so the result keeps their sort order.
        filteredLocations = toUse.toArray(new Location[0]);
    }

    public void checkLocationProviders() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        boolean gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Shows the location-settings dialog only when GPS and network providers are both off,
        // except on devices whose manufacturer matches the string tested here.
        if (!gpsEnabled && !networkEnabled && !Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                    LocationProvidersDialogFragment.class.getName(), new Bundle());
            dialog.show(getFragmentManager(), "alert");
        }

    }
    
    private class LocationMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One popup view is inflated once and reused for every marker, its text views being
         * refilled on each call.
         */
        private final View infoWindowView;
        
        public LocationMarkerInfoWindowAdapter() {
            this.infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.location_map_popup_view, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here and a view from getInfoWindow means the whole window is custom
            // for known markers.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View returnedView = null;
            // Markers not in locationMarkers, such as the current-position marker, get null, which
            // leaves them to the map's default info window.
            if (marker != null && marker.getId() != null && locationMarkers != null && locationMarkers.get(marker.getId()) != null) {
                TextView distanceTextView = (TextView) this.infoWindowView.findViewById(R.id.locationDistanceTextView);
                TextView nameTextView = (TextView) this.infoWindowView.findViewById(R.id.locationNameTextView);
                TextView addressTextView = (TextView) this.infoWindowView.findViewById(R.id.locationAddressTextView);
                nameTextView.setText(marker.getTitle());
                
                // the snippet holds the distance and the address
                String[] addInfo = marker.getSnippet().split(",");
                distanceTextView.setText(addInfo[0] + getActivity().getString(R.string.miles_text));
                if (addInfo.length > 1) {
                    addressTextView.setVisibility(View.VISIBLE);
                    addressTextView.setText((addInfo[1]));
                } else {
                    addressTextView.setVisibility(View.GONE);
                }
                
                returnedView = this.infoWindowView;
            }
            
            return returnedView;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers found in locationMarkers open the detail screen, so tapping the
        // current-position window does nothing.
        if (marker != null && locationMarkers != null && locationMarkers.get(marker.getId()) != null) {
            Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
            intent.putExtra("com.ralnetra.android.LOCATION", locationMarkers.get(marker.getId()));
            getActivity().startActivity(intent);
        }
    }

    public void updateFragment(Bundle selections) {

        AnalyticsTracker.trackPageView(getActivity(), "m:and:locat:filter");
        
        boolean updateLocations = false;
        // Entry 0 of the distance array stands for no distance chosen.
        String[] spinnerValues = getActivity().getResources().getStringArray(R.array.locations_distance_values);
        
        filterBranchOnly = selections.getBoolean("com.ralnetra.android.EXTRA_BRANCH_ONLY_FLAG");
        filterDeposits = selections.getBoolean("com.ralnetra.android.EXTRA_DEPOSITS_FLAG");
        filterNotRestricted = selections.getBoolean("com.ralnetra.android.EXTRA_NOT_RESTRICTED_FLAG");
        filterDriveThrough = selections.getBoolean("com.ralnetra.android.EXTRA_DRIVE_THROUGH_FLAG");
        filterMortgage = selections.getBoolean("com.ralnetra.android.EXTRA_MORTGAGE_FLAG");
        selectedDistance = selections.getString("com.ralnetra.android.EXTRA_DISTANCE");
        
        // An empty distance or entry 0 resets the radius to the default; any other value is parsed
        // as a whole number.
        if(TextUtils.isEmpty(selectedDistance) || selectedDistance.equals(spinnerValues[0])) {
            //no distance chosen so set to default
            if(filterRadius != DEFAULT_ZOOM_MAP && filterRadius != DEFAULT_ZOOM_MAP) {
                filterRadius = DEFAULT_ZOOM_MAP;
                updateLocations = true;
            }
        } else {
            int newRadius = Integer.parseInt(selectedDistance);
            // Example: with the radius at 10, choosing "25" sets it to 25 and a new server query
            // is made; choosing the same radius again just refilters what is already loaded.
            if(newRadius != filterRadius) {
                filterRadius = newRadius;
                updateLocations = true;
            }
        }
        
        if(updateLocations) {
            // A new query refilters when its reply arrives, so local filtering is only needed when
            // the radius is unchanged.
            callLocCoordService();
        } else {
            filterLocations();
            addLocationsToList();
            addLocationsOverlaysAndZoom();
        }
    }
    
    @Override
    public void hardStopReached() {
        // Posted to the UI thread so the timeout dialog is always shown from the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putString("dialog_fragment_title", getString(R.string.dialog_locations_timeout_error_title));
                args.putString("dialog_fragment_message", getString(R.string.dialog_locations_timeout_error_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),OkDialogFragment.class.getName(), args);
                dialog.show(getFragmentManager(), "alert");
            }
        });

    } // end method hardStopReached()

    @Override
    public void onDisconnected() {
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "LocationClient disconnected");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "LocationClient connection failed error - " + result.getErrorCode());
        }
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
            }
        } else {
            // If no resolution is available, tell the user
            Toast.makeText(getActivity(), getString(R.string.locations_missing_google_play), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "LocationClient sucessfully connected");
        }
        // Finishes the lazy connect begun in getDeviceLocation by taking the fix it could not take
        // before.
        getDeviceLocation();
    }

    private void getDeviceLocation() {

        // When connected, the last known location is used at once; otherwise a connection is
        // started and onConnected calls this method again.
        if(locationClient.isConnected()) {
            // Get the current location's accuracy and coordinates
            android.location.Location currentLocation = locationClient.getLastLocation();
    
            if (currentLocation != null) {
                deviceAccuracy = currentLocation.getAccuracy();
                deviceLatitude = currentLocation.getLatitude();
                deviceLongitude = currentLocation.getLongitude();
                displayDeviceLocation();
            }
    
            // Updates are requested while no fix exists or the fix is worse than 75 m;
            // onLocationChanged removes them once a fix reaches 75 m.
            if ((deviceAccuracy == -1.0f) || (deviceAccuracy > MIN_ACCURACY)) {
                // If the accuracy or location is not good enough, set up an update request
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // High-accuracy updates arrive about every 5 seconds and no more often than every
                // 2 seconds.
                locationRequest.setInterval(5000); // 5 seconds
                locationRequest.setFastestInterval(2000); // 2 seconds
    
                locationClient.requestLocationUpdates(locationRequest, this);
            }
        } else {
            // Calling connect again while a connection is in progress is avoided; onConnected will
            // run when it completes.
            if (!locationClient.isConnecting()) {
                // otherwise attempt to connect to it
                locationClient.connect();
            }
        }
    }
    
    // Define the callback method that receives location updates
    @Override
    public void onLocationChanged(android.location.Location location) {
        // Example with a stored accuracy of 120 m: a 95 m fix improves by 25 and is kept; a 110 m
        // fix improves by only 10 and is ignored; a 60 m fix is kept and stops the updates.
        if(Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Location changed with accuracy - " + location.getAccuracy());
        }
        // Report to the UI that the location was updated
        float locationAccuracy = location.getAccuracy();
        // If the initial location, the accuracy is good
        // enough, or accuracy has improved by a significant
        // amount, save the location for reporting
        if ((deviceAccuracy == -1.0f) ||
                (locationAccuracy <= MIN_ACCURACY) ||
                (locationAccuracy < deviceAccuracy &&
                (deviceAccuracy - locationAccuracy >= ACCURACY_MOVE_THRESHOLD))) { 
            // if it is a definitive location, request that updates stop
            if (locationAccuracy <= MIN_ACCURACY) {
                // stop the updates
                locationClient.removeLocationUpdates(this);
            }
            
            deviceAccuracy = location.getAccuracy();
            deviceLatitude = location.getLatitude();
            deviceLongitude = location.getLongitude();

            displayDeviceLocation();
        }
    }

    private void displayDeviceLocation() {
        // When the user has panned or searched, device fixes only update the stored device point
        // and leave the map and query alone.
        if(!mapMoved) {
            displayLatitude = deviceLatitude;
            displayLongitude = deviceLongitude;
            
            updateMapLocation();
            callLocCoordService();
        }
    }

    /**
     * Asks the user to turn on location services, opening the location settings when confirmed.
     */
    public static class LocationProvidersDialogFragment extends PositiveNegativeDialogFragment {

        /**
         * The button, title and message strings are put into the arguments before super.onCreate,
         * so they are in place when the superclass's onCreate runs; the arguments exist because
         * the dialog is created with an empty Bundle.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            getArguments().putString(
                    "dialog_fragment_positive_button_text",
                    getString(R.string.ok_text));
            getArguments().putString(
                    "dialog_fragment_negative_button_text",
                    getString(R.string.cancel_text));
            getArguments().putString(
                    "dialog_fragment_message",
                    getString(R.string.dialog_locations_services_disabled_text));
            getArguments().putString(
                    "dialog_fragment_title",
                    getString(R.string.dialog_locations_services_disabled_title));

            super.onCreate(savedInstanceState);
        } // end onCreate method

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location-source settings screen so the user can turn a
                    // provider on.
                    Intent forward = new Intent(
                            "android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(forward);
                }
            }; // end DialogInterface.OnClickListener anonymous class
        } // end getPositiveCallback method

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // No negative callback is given, so Cancel runs no extra code of this class.
            return null;
        } // end getNegativeCallback method
    } // end LocationProvidersDialogFragment class

    
    private class LocationDistanceComparator implements Comparator<Location>{

        @Override
        public int compare(Location lhs, Location rhs) {
            // Null entries sort before all others; non-null locations sort by myradius ascending,
            // so the nearest comes first.
            if (lhs==null && rhs==null) {
                return 0;
            } else if (lhs==null) {
                return -1;
            } else if (rhs==null) {
                return 1;
            } 
            return Double.compare(lhs.myradius, rhs.myradius);
        }

        
    }
} // end LocationsFragment class
