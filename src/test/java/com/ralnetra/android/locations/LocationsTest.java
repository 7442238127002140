/*
 * Exercises the locations screens from the drawer without signing in: nearby branches and ATMs,
 * searching a place, filtering, the details screen with its outside actions, and favourites.
 * openNearMe starts most tests by setting the device position, which sends a coordinate query;
 * lastLocCoord reads that request back from the app's RestManager, so tests can check what was
 * asked and whether a new query was sent. The list's header sits at adapter position 0: names()
 * reads from position 1, and row(i) counts locations from 0. filter drives the filters dialog,
 * where each tap flips a box, so a box set by one call is tapped again in the next to clear it.
 */
package com.ralnetra.android.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnetra.android.AppTest;
import com.ralnetra.android.Person;
import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.locations.activity.FavoritesActivity;
import com.ralnetra.android.locations.activity.LocationDetailActivity;
import com.ralnetra.android.locations.fragment.LocationsFragment;
import com.ralnetra.android.locations.rest.GeoCodingOperation;
import com.ralnetra.android.locations.rest.LocCoordOperation;
import com.ralnetra.android.locations.rest.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Branches and ATMs, from the launcher without sign-in, against the bank and geocoding stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends AppTest {

    /** Where the device is: in Harbor Point, which the data's locations lie around. */
    private static final double HOME_LAT = 39.5, HOME_LON = -76.6;

    /** Starts the app, opens drawer Locations and lets the device find where it is. */
    private LocationsFragment openNearMe() {
        person.startApp();
        person.open(R.string.nav_locations);
        // Setting the position after the fragment opens is what triggers the nearby query; the
        // fragment is read back afterwards.
        host.fixLocation(HOME_LAT, HOME_LON);
        return (LocationsFragment) Person.content(host.current());
    }

    private ListView list() {
        return (ListView) host.current().findViewById(R.id.list);
    }

    /** The row a person sees for the i-th location of the list (the header comes first). */
    private View row(int i) {
        // Adding one skips the header, so row(2) is the third location; the adapter builds a fresh
        // row rather than the one on screen.
        return list().getAdapter().getView(i + 1, null, list());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Starts at 1 to skip the header; every later item is read as a Location.
        for (int i = 1; i < list().getAdapter().getCount(); i++) {
            names.add(((Location) list().getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** The favourite star's level on the details screen: 1 when the location is a favourite. */
    private int star() {
        // Reads the drawable's level, so the star's state is checked without comparing images.
        return ((ImageView) host.current().findViewById(R.id.favoriteImage)).getDrawable().getLevel();
    }

    private static GoogleMap map(Fragment locations) {
        // The map lives in a child fragment of the locations fragment, found by its tag.
        return ((SupportMapFragment) locations.getChildFragmentManager().findFragmentByTag("mapTag")).getMap();
    }

    private static LocCoordOperation.Request lastLocCoord() {
        // Read afresh after each action; comparing it with an earlier read shows whether a new
        // query was sent.
        return (LocCoordOperation.Request) ((NFCUApplication) RuntimeEnvironment.getApplication())
                .getRestManager().getRequest(LocCoordOperation.Request.class);
    }

    /** Opens the filters, taps the given boxes (each tap flips one), picks a distance entry and applies. */
    private void filter(int distance, int... boxes) {
        person.tap(R.id.filterButton);
        View dialog = person.dialog("FiltersDialogTag").getView();
        for (int box : boxes) {
            person.tap(dialog, box);
        }
        // distance is a spinner position, not miles: position 3 gives a 25-mile query in
        // filterLocations.
        person.choose(dialog, R.id.distanceSpinner, distance);
        person.tap(dialog, R.id.applyButton);
    }

    @Test
    public void findNearMe() {
        LocationsFragment locations = openNearMe();
        // The first query uses the device position with a 10-mile radius, and the list starts with
        // the nearest location.
        assertEquals(HOME_LAT, lastLocCoord().lat, 0);
        assertEquals(HOME_LON, lastLocCoord().lon, 0);
        assertEquals(10, lastLocCoord().dist);
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch", "Corner Market ATM", "Riverside Branch"),
                names());

        // The map first: the current position and a pin in each type's colour; the nearest one's window is open.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.locationsMapFragment).getVisibility());
        // The first marker is the current position; the rest follow the list's order, with the two
        // branches in blue and each ATM in its own colour.
        List<Marker> markers = map(locations).getMarkers();
        int[] icons = { R.drawable.ic_maps_indicator_current_position, R.drawable.icon_pin_green,
                R.drawable.icon_pin_blue, R.drawable.icon_pin_orange, R.drawable.icon_pin_blue };
        assertEquals(icons.length, markers.size());
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], markers.get(i).getIconResourceId());
        }
        View window = map(locations).getShownInfoWindow();
        // The map window shows the nearest location, abbreviating miles.
        assertEquals("0.44 mi", text(window, R.id.locationDistanceTextView));
        assertEquals("Mill Street ATM", text(window, R.id.locationNameTextView));

        person.pickMenuItem(R.id.locations_viewtoggle_item);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.locationsMapFragment).getVisibility());
        View shared = row(2);
        // The list row spells out miles, unlike the map window.
        assertEquals("2.54 miles", text(shared, R.id.mainTextView));
        assertEquals("Corner Market ATM", text(shared, R.id.subTextView));
        assertEquals("Shared network ATM", text(shared, R.id.nameTextView));
        assertEquals("45 Market St", text(shared, R.id.addressTextView));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.atmIndicatorImageView).getVisibility());
        assertEquals(View.INVISIBLE, shared.findViewById(R.id.branchIndicatorImageView).getVisibility());
        // Harbor Point Branch's name line shows the app's own network text from resources, where
        // the shared ATM shows its network name.
        assertEquals(host.current().getString(R.string.locations_list_view_network_text),
                text(row(1), R.id.nameTextView));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.branchIndicatorImageView).getVisibility());

        // The same menu item toggles back to the map, hiding the list again.
        person.pickMenuItem(R.id.locations_viewtoggle_item);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.locationsMapFragment).getVisibility());
    }

    @Test
    public void searchAPlace() {
        LocationsFragment locations = openNearMe();
        // The search geocodes the place and queries again at its coordinates; the place is then
        // the only saved recent search.
        person.search(locations.getView(), R.id.searchTextView, "Cedar Falls");
        assertEquals(41.2, lastLocCoord().lat, 0);
        assertEquals(-74.1, lastLocCoord().lon, 0);
        assertEquals(Arrays.asList("Cedar Falls Branch", "Cedar Falls Plaza ATM"), names());
        assertEquals(Arrays.asList("Cedar Falls"),
                Arrays.asList(SharedPreferencesUtil.getLocationsSearches(host.current())));
    }

    @Test
    public void filterLocations() {
        openNearMe();
        // Spinner position 0 with branches only leaves the two branches of the first query.
        filter(0, R.id.branchOnlyCheckBox);
        assertEquals(Arrays.asList("Harbor Point Branch", "Riverside Branch"), names());

        filter(3, R.id.branchOnlyCheckBox); // branches only off again, 25 miles
        assertEquals(25, lastLocCoord().dist);
        // The wider radius adds Lakeview Branch to the four nearer locations.
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch", "Corner Market ATM", "Riverside Branch",
                "Lakeview Branch"), names());
    }

    @Test
    public void locationDetailsAndActions() {
        LocationsFragment locations = openNearMe();
        // Clicking the open info window opens the nearest location's details; back returns to the
        // map.
        map(locations).clickInfoWindow();
        host.settle();
        assertTrue(host.current() instanceof LocationDetailActivity);
        assertEquals("Mill Street ATM", text(host.current().getWindow().getDecorView(), R.id.name));
        person.back();

        person.pickMenuItem(R.id.locations_viewtoggle_item);
        person.tapRow(list(), 2);
        View detail = host.current().getWindow().getDecorView();
        assertEquals("Harbor Point Branch", text(detail, R.id.name));
        assertEquals("120 Harbor Point Rd", text(detail, R.id.address));
        // City, state, zip and country are separate views whose texts already hold their
        // separators, so joining them gives one address line.
        assertEquals("Harbor Point, MD 21030 US", text(detail, R.id.city) + text(detail, R.id.state)
                + text(detail, R.id.zip) + text(detail, R.id.country));
        assertEquals("410-555-0120", text(detail, R.id.telephone));
        assertEquals("• Accepts Deposits\n\n• Drive-Thru\n\n• Mortgage Counseling Available",
                text(detail, R.id.services));
        // Hours are grouped as shown, and with no Sunday hours the Sunday row is hidden.
        assertEquals("Mon - Thu\n9:00 AM - 5:00 PM", text(detail, R.id.monFriTime1));
        assertEquals("Fri\n9:00 AM - 6:00 PM", text(detail, R.id.monFriTime2));
        assertEquals("Sat\n9:00 AM - 1:00 PM", text(detail, R.id.satTime));
        assertEquals(View.GONE, detail.findViewById(R.id.sunTime).getVisibility());

        person.tap(R.id.callContainer);
        // Each outside action is read as the last intent sent out of the app.
        assertEquals(Intent.ACTION_CALL, host.openedOutside().getAction());
        assertEquals("tel:410-555-0120", host.openedOutside().getDataString());
        person.tap(R.id.getDirectionsTextView);
        // Directions search by coordinates, while tapping the address searches the encoded street
        // address; both put the name in parentheses.
        assertEquals("geo:0,0?q=39.52,-76.605 (Harbor Point Branch)", host.openedOutside().getDataString());
        person.tap(R.id.addressContainer);
        assertEquals("geo:0,0?q=120+Harbor+Point+Rd%2C+Harbor+Point%2C+MD+21030 (Harbor Point Branch)",
                host.openedOutside().getDataString());
        person.tap(R.id.shareTextView);
        // Sharing goes through a chooser, so the share intent is read from inside it.
        Intent share = (Intent) host.openedOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("120 Harbor Point Rd, Harbor Point, MD 21030\nhttp://127.0.0.1:18089/maps?q="
                + "120+Harbor+Point+Rd%2C+Harbor+Point%2C+MD+21030", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Harbor Point Branch", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void saveOrRemoveAFavourite() {
        openNearMe();
        person.pickMenuItem(R.id.locations_viewtoggle_item);
        person.tapRow(list(), 1);
        // Starring on the details screen persists: reopening the same row still shows level 1, and
        // a second tap clears it.
        person.tap(R.id.favoriteImage);
        assertEquals(1, star());
        person.back();
        person.tapRow(list(), 1);
        assertEquals(1, star());

        person.tap(R.id.favoriteImage);
        person.back();
        person.tapRow(list(), 1);
        assertEquals(0, star());
    }

    @Test
    public void favouritesList() {
        openNearMe();
        person.pickMenuItem(R.id.locations_viewtoggle_item);
        // Rows 1 and 2 hold Mill Street ATM and Harbor Point Branch, which the favourites screen
        // then lists in that order.
        for (int position : new int[] { 1, 2 }) {
            person.tapRow(list(), position);
            person.tap(R.id.favoriteImage);
            person.back();
        }
        person.pickMenuItem(R.id.locations_favorites_item);
        assertTrue(host.current() instanceof FavoritesActivity);
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch"), names());

        person.tapRow(list(), 2);
        assertEquals("Harbor Point Branch", text(host.current().getWindow().getDecorView(), R.id.name));
        person.back();
        assertTrue(host.current() instanceof FavoritesActivity);

        // A long press asks to remove the favourite; removing the last one shows the no-results
        // view.
        person.longPressRow(list(), 1);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Harbor Point Branch"), names());
        person.longPressRow(list(), 1);
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.noResults).getVisibility());

        // Back from favourites returns to the drawer with the locations content still shown.
        person.back();
        assertTrue(host.current() instanceof HomeDrawerActivity);
        assertTrue(Person.content(host.current()) instanceof LocationsFragment);
    }

    /** What a search can meet: nothing typed, a place the geocoder does not know, a place with nothing near. */
    @Test
    public void searchMistakesAreReported() {
        LocationsFragment locations = openNearMe();
        View root = locations.getView();
        // An empty search is refused with a toast before any geocoding request is made.
        person.search(root, R.id.searchTextView, "");
        assertEquals(host.current().getString(R.string.locations_no_search_criteria_text),
                ShadowToast.getTextOfLatestToast());
        assertNull(((NFCUApplication) RuntimeEnvironment.getApplication()).getRestManager()
                .getRequest(GeoCodingOperation.Request.class));

        // An unknown place gives the geocoding error and no new coordinate query, so the last one
        // still holds the home position.
        person.search(root, R.id.searchTextView, "Atlantis");
        assertEquals(host.current().getString(R.string.dialog_locations_geocoding_error_title), dialogTitle());
        person.press("alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals(HOME_LAT, lastLocCoord().lat, 0);

        // A known place with nothing near still sends a coordinate query, then shows the not-found
        // alert and an empty list.
        person.search(root, R.id.searchTextView, "dry gulch");
        assertEquals(35.0, lastLocCoord().lat, 0);
        assertEquals(host.current().getString(R.string.dialog_locations_not_found_title), dialogTitle());
        assertEquals(0, names().size());
    }

    private String dialogTitle() {
        // The title is read from the dialog fragment's arguments rather than from its view.
        return person.dialog("alert").getArguments().getString("dialog_fragment_title");
    }

    /** Each filter keeps only the held locations whose services match; no new query is sent. */
    @Test
    public void eachFilterNarrowsTheHeldResults() {
        openNearMe();
        // Kept so assertSame at the end can show that no filter sent a new query.
        LocCoordOperation.Request sent = lastLocCoord();
        // Each call clears the previous box and sets one more, so each filter is tested alone:
        // deposits drops Riverside Branch, not restricted keeps two, drive-through keeps three and
        // mortgage keeps only Harbor Point Branch.
        filter(0, R.id.depositCheckBox);
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch", "Corner Market ATM"), names());
        filter(0, R.id.depositCheckBox, R.id.notRestrictedCheckBox);
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch"), names());
        filter(0, R.id.notRestrictedCheckBox, R.id.driveThroughCheckBox);
        assertEquals(Arrays.asList("Mill Street ATM", "Harbor Point Branch", "Riverside Branch"), names());
        filter(0, R.id.driveThroughCheckBox, R.id.mortgageCheckBox);
        assertEquals(Arrays.asList("Harbor Point Branch"), names());
        assertSame(sent, lastLocCoord());
    }
}
