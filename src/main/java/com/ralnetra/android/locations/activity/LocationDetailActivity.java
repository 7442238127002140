/*
 * Shows one location passed in the launching intent and lets the user call it, open it in a map
 * app, share it and mark it as a favorite. onCreate reads the Location and starts a background
 * lookup of its favorite state, then fills each section of the layout through the setup methods,
 * hiding a section and its divider when its data is empty. The isFavorite field is shared by the
 * two background tasks, the favorite icon and onBackPressed, which returns the flag to the calling
 * activity. setupName must run before either task finishes, because it binds the views those tasks
 * update.
 */
package com.ralnetra.android.locations.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.locations.rest.Location;
import com.ralnetra.android.locations.util.FavoritesUtil;

import java.net.URLEncoder;

/**
 * This activity displays the details of a location. It allows a user to call the location, get directions,
 * share it, and add the location to their favorites.
 */
public class LocationDetailActivity extends DrawerActivity {

  /**
   * Log tag built from this class, used when the share text cannot be built.
   */
  public static final String TAG = AndroidUtils.createTag(LocationDetailActivity.class);

  /**
   * Image levels set on the favorite icon's drawable by toggleImage: 0 for not a favorite, 1 for a
   * favorite.
   */
  private static final int LEVEL_FAVORITE_OFF = 0;

  private static final int LEVEL_FAVORITE_ON = 1;

  private ImageView favorite;

  /**
   * Current favorite state. DetermineFavoriteTask first sets it from storage, and each
   * ToggleFavoriteTask flips it after saving or removing the location.
   */
  private boolean isFavorite;

  /**
   * Hint next to the favorite icon. It is hidden on click and animated after a location becomes a
   * favorite.
   */
  private TextView makeFavoriteTip;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsTracker.trackPageView(this, "m:and:locat:details");
    getSupportActionBar().setTitle(R.string.location_detail_subheader_text);

    // Every setup method reads this object's fields, so it must be present under this extra key.
    final Location location = (Location) getIntent().getParcelableExtra("com.ralnetra.android.LOCATION");

    // onPostExecute runs on the main thread after onCreate returns, so by then setupName has
    // already bound the favorite icon it updates.
    new DetermineFavoriteTask().execute(location);

    setContentView(R.layout.location_detail_vew);

    setupName(location);
    setupAddress(location);
    setupServices(location);
    setupButtons(location);
    setupTelephone(location);
    setupHours(location);
  }

  @Override
  public void onBackPressed() {
    // Reports the possibly changed favorite state to the activity that started this one for a
    // result.
    Intent data = new Intent();
    data.putExtra("com.ralnetra.android.EXTRA_LOCATION_FAVORITE_FLAG", isFavorite);
    setResult(RESULT_OK, data);
    super.onBackPressed();
  }

  /**
   * Wires the share and directions links. Both build their intents from the location when clicked.
   */
  private void setupButtons(final Location location) {
    TextView share = (TextView) findViewById(R.id.shareTextView);
    share.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String address = buildAddressString(location);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        try {
          // The share template gets the address twice: plain, and URL-encoded for use in a link.
          // If formatting or encoding throws, the error is logged and the intent carries only the
          // subject.
          shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.location_share_url), address.toString(),
            URLEncoder.encode(address.toString(), "UTF-8")));
        }
        catch (Exception ex) {
          Log.e(TAG, "Error formatting address string", ex);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, location.name);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_location_text)));
      }
    });

    TextView directions = (TextView) findViewById(R.id.getDirectionsTextView);
    directions.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // For example, lat 38.9, lon -77.0 and name "Main" give "geo:0,0?q=38.9,-77.0 (Main)", so
        // the map app searches at those coordinates with the name as a label.
        double lat = location.lat;
        double lon = location.lon;
        String name = location.name;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
          Uri.parse("geo:0,0?q=" + lat + "," + lon + " (" + name + ")"));
        startActivity(intent);
      }
    });
  }

  private void setupServices(Location location) {
    // An empty notes array hides the services section and its divider.
    if (location.notes.length < 1) {
      View servicesLayout = (View) findViewById(R.id.servicesContainer);
      servicesLayout.setVisibility(View.GONE);
      View divider4 = (View) findViewById(R.id.divider4);
      divider4.setVisibility(View.GONE);
    }
    else {
      // i counts every note, blank ones included. So a blank note still adds a separator but no
      // bullet: {"ATM", " ", "Drive-up"} gives a bullet for ATM, four line breaks, then a bullet
      // for Drive-up.
      int i = 0;
      StringBuilder serviceList = new StringBuilder();
      for (int x = 0; x < location.notes.length; x++) {

        if (i > 0) {
          serviceList.append("<br /><br />");
        }
        if (!TextUtils.isEmpty(location.notes[x].trim())) {
          serviceList.append("&#8226; ");
          serviceList.append(location.notes[x]);
        }
        i++;
      }

      TextView services = (TextView) findViewById(R.id.services);
      // Html.fromHtml turns the breaks and the &#8226; entity into line breaks and bullets, and
      // also reads any markup inside the note text.
      services.setText(Html.fromHtml(serviceList.toString()));
    }
  }

  /**
   * Fills the weekday, Saturday and Sunday hour lines, or hides the whole hours section when
   * monopen, friclose, satopen and sunopen are all empty.
   */
  private void setupHours(Location location) {
    TextView monFriTime1 = (TextView) findViewById(R.id.monFriTime1);
    TextView monFriTime2 = (TextView) findViewById(R.id.monFriTime2);
    TextView satTime = (TextView) findViewById(R.id.satTime);
    TextView sunTime = (TextView) findViewById(R.id.sunTime);

    // Check to see if hours are even available.
    boolean displayHours = !TextUtils.isEmpty(location.monopen) ||
      !TextUtils.isEmpty(location.friclose) ||
      !TextUtils.isEmpty(location.satopen) ||
      !TextUtils.isEmpty(location.sunopen);

    if (displayHours) {
      // Set the monday through friday time.
      if (!TextUtils.isEmpty(location.monopen) || !TextUtils.isEmpty(location.friclose)) {
        String dayLabel1 = "";
        String timeLabel1 = "";
        String dayLabel2 = "";
        String timeLabel2 = "";

        // Labels of the second line; it stays hidden while these are null.
        String dayLabel3 = null;
        String timeLabel3 = null;
        String dayLabel4 = null;
        String timeLabel4 = null;

        String friday = getString(R.string.locations_friday_text);

        // The first line starts as Monday through Friday with Monday's hours. The nested checks
        // below end it at the day before the first weekday whose open and close times differ, and
        // the second line covers from that day to Friday.
        dayLabel1 = getString(R.string.locations_monday_text) + " - ";
        timeLabel1 = location.monopen;
        dayLabel2 = friday;
        timeLabel2 = location.monclose;

        // If we don't have monday, we have tuesday.
        if (TextUtils.isEmpty(location.monopen)) {
          // Tuesday's hours stand in for Monday's, so the first Tuesday comparison below always
          // matches.
          dayLabel1 = getString(R.string.locations_tuesday_text) + " - ";
          timeLabel1 = location.tueopen;
          timeLabel2 = location.tueclose;

        }

        // Worked example: Monday to Thursday 9-5 and Friday 9-6 reach the Thursday branch. That
        // gives "Monday - Thursday" with 9-5, then a second line "Friday" with 9-6.
        if (TextUtils.equals(timeLabel1, location.tueopen) && TextUtils.equals(timeLabel2, location.tueclose)) {
          if (TextUtils.equals(timeLabel1, location.wedopen) && TextUtils.equals(timeLabel2, location.wedclose)) {
            if (TextUtils.equals(timeLabel1, location.thuopen) && TextUtils.equals(timeLabel2, location.thuclose)) {
              if (TextUtils.equals(timeLabel1, location.friopen) && TextUtils.equals(timeLabel2, location.friclose)) {
                // If they are all alike, then just set the last day to friday.
                dayLabel2 = friday;
              }
              else {
                // If the dates are not all alike, then truncate the time on the
                // first line and but start a new line with the last hours.
                dayLabel2 = getString(R.string.locations_thursday_text);

                // With no Friday opening time, the second line stays null and is hidden below.
                if (!TextUtils.isEmpty(location.friopen)) {
                  dayLabel3 = friday;
                  timeLabel3 = location.friopen;
                  dayLabel4 = "";
                  timeLabel4 = location.friclose;
                }
              }
            }
            else {
              dayLabel2 = getString(R.string.locations_wednesday_text);

              // Thursday's hours head the second line. With no Thursday opening time, Friday's
              // hours are used instead.
              if (!TextUtils.isEmpty(location.thuopen)) {
                dayLabel3 = getString(R.string.locations_thursday_text) + " - ";
                timeLabel3 = location.thuopen;
                dayLabel4 = friday;
                timeLabel4 = location.thuclose;
              }
              else {
                dayLabel3 = getString(R.string.locations_friday_text) + " - ";
                timeLabel3 = location.friopen;
                dayLabel4 = friday;
                timeLabel4 = location.friclose;
              }
            }

          }
          else {
            dayLabel2 = getString(R.string.locations_tuesday_text);

            // With no Wednesday opening time, Thursday's hours head the second line.
            if (!TextUtils.isEmpty(location.wedopen)) {
              dayLabel3 = getString(R.string.locations_wednesday_text) + " - ";
              timeLabel3 = location.wedopen;
              dayLabel4 = friday;
              timeLabel4 = location.wedclose;
            }
            else {
              dayLabel3 = getString(R.string.locations_thursday_text) + " - ";
              timeLabel3 = location.thuopen;
              dayLabel4 = friday;
              timeLabel4 = location.thuclose;
            }
          }
        }
        else {
          // Tuesday already differs, so the first line shows Monday alone, without a range.
          dayLabel1 = getString(R.string.locations_monday_text);
          dayLabel2 = "";

          // With no Tuesday opening time, Wednesday's hours head the second line.
          if (!TextUtils.isEmpty(location.tueopen)) {
            dayLabel3 = getString(R.string.locations_tuesday_text) + " - ";
            timeLabel3 = location.tueopen;
            dayLabel4 = friday;
            timeLabel4 = location.tueclose;
          }
          else {
            dayLabel3 = getString(R.string.locations_wednesday_text) + " - ";
            timeLabel3 = location.wedopen;
            dayLabel4 = friday;
            timeLabel4 = location.wedclose;
          }
        }

        // The day range and the hours sit on two lines, and the open and close times fill the
        // resource's two format arguments.
        monFriTime1.setText(dayLabel1 + dayLabel2 + "\n" + String.format(getResources().getString(R.string.location_mon_fri_hours_text), timeLabel1, timeLabel2));

        // dayLabel3 stays null only when all five days match or Friday differs but has no opening
        // time. This view is only ever hidden here, never made visible.
        if (dayLabel3 != null) {
          monFriTime2.setText(dayLabel3 + dayLabel4 + "\n" + String.format(getResources().getString(R.string.location_mon_fri_hours_text), timeLabel3, timeLabel4));
        }
        else {
          monFriTime2.setVisibility(View.GONE);
        }
      }

      // Set the saturday time.
      if (!TextUtils.isEmpty(location.satopen)) {
        satTime.setVisibility(View.VISIBLE);
        satTime.setText(String.format(getResources().getString(R.string.location_sat_hours_text), location.satopen, location.satclose));
      }
      else {
        satTime.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(location.sunopen)) {
        sunTime.setVisibility(View.VISIBLE);
        sunTime.setText(String.format(getResources().getString(R.string.location_sun_hours_text), location.sunopen, location.sunclose));
      }
      else {
        sunTime.setVisibility(View.GONE);
      }
    }
    else {
      LinearLayout hoursContainer = (LinearLayout)findViewById(R.id.hoursContainer);
      hoursContainer.setVisibility(View.GONE);
      View divider3 = (View)findViewById(R.id.divider3);
      divider3.setVisibility(View.GONE);
    }
  }

  /**
   * Without a street address the whole address block and divider2 are hidden, even if city or
   * state are set. Otherwise state, zip and country get their separators only when present.
   */
  private void setupAddress(final Location location) {
    TextView address = (TextView) findViewById(R.id.address);
    TextView city = (TextView) findViewById(R.id.city);
    TextView state = (TextView) findViewById(R.id.state);
    TextView zip = (TextView) findViewById(R.id.zip);
    TextView country = (TextView) findViewById(R.id.country);

    if (!TextUtils.isEmpty(location.address)) {
      address.setText(location.address);
      city.setText(location.city);

      if (!TextUtils.isEmpty(location.state)) {
        state.setText(", " + location.state);
      }
      else {
        state.setText("");
      }

      if (!TextUtils.isEmpty(location.zipcode)) {
        zip.setText(" " + location.zipcode);
      }
      else {
        zip.setText("");
      }

      if (!TextUtils.isEmpty(location.country)) {
        country.setText(" " + location.country);
      }
      else {
        country.setText("");
      }

      View addressContainer = findViewById(R.id.addressContainer);
      addressContainer.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          // Builds a geo query from the URL-encoded address plus the name in parentheses. If
          // encoding throws, the query holds only the name part.
          String add = buildAddressString(location);
          StringBuilder builder = new StringBuilder();
          builder.append("geo:0,0?q=");
          try {
            builder.append(URLEncoder.encode(add.toString(), "UTF-8"));
          }
          catch (Exception ex) {}
          builder.append(" (");
          builder.append(location.name);
          builder.append(")");

          Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(builder.toString()));
          startActivity(intent);
        }
      });
    }
    else {
      RelativeLayout addressContainer = (RelativeLayout)findViewById(R.id.addressContainer);
      addressContainer.setVisibility(View.GONE);
      View divider2 = (View)findViewById(R.id.divider2);
      divider2.setVisibility(View.GONE);
    }
  }

  /**
   * Joins address, city, state and zipcode, skipping empty parts and leaving out country. For
   * example, "1 Main St", "Vienna", "VA" and "22180" give "1 Main St, Vienna, VA 22180". Without
   * an address, the city starts with a space.
   */
  private String buildAddressString(final Location location) {
    StringBuilder add = new StringBuilder();
    if (!TextUtils.isEmpty(location.address)) {
      add.append(location.address);
    }

    if (!TextUtils.isEmpty(location.address) && !TextUtils.isEmpty(location.city)) {
      add.append(", ");
      add.append(location.city);
    }
    else if (location.city != null) {
      add.append(" ");
      add.append(location.city);
    }

    if (!TextUtils.isEmpty(location.city) && !TextUtils.isEmpty(location.state)) {
      add.append(", ");
      add.append(location.state);
    }
    else if (!TextUtils.isEmpty(location.state)) {
      add.append(" ");
      add.append(location.state);
    }

    if (!TextUtils.isEmpty(location.zipcode)) {
      add.append(" ");
      add.append(location.zipcode);
    }
    return add.toString();
  }

  /**
   * Shows the phone number when present, otherwise hides the call row and divider1. ACTION_CALL
   * places the call directly rather than opening the dialer.
   */
  private void setupTelephone(final Location location) {
    TextView telephone = (TextView) findViewById(R.id.telephone);
    View callContainer = findViewById(R.id.callContainer);
    if (!TextUtils.isEmpty(location.phone)) {
      telephone.setText(location.phone);

      // Check to see if phone calling is supported.
      if (!AndroidUtils.isTelephonySupported(getApplicationContext())) {
        // INVISIBLE keeps the call row's space in the layout while hiding it on devices that
        // cannot place calls.
        callContainer.setVisibility(View.INVISIBLE);
      }
      else {
        callContainer.setOnClickListener(new View.OnClickListener() {

          public void onClick(View v) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + location.phone));
            startActivity(callIntent);
          }
        });
      }
    }
    else {
      View divider1 = (View)findViewById(R.id.divider1);
      divider1.setVisibility(View.GONE);
      callContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Switches the favorite icon's drawable between the two levels. It reads the favorite field, so
   * it needs setupName to have run.
   */
  private void toggleImage(boolean isFavorite) {
    if (isFavorite) {
      favorite.setImageLevel(LEVEL_FAVORITE_ON);
    }
    else {
      favorite.setImageLevel(LEVEL_FAVORITE_OFF);
    }
  }

  private void setupName(final Location location) {
    TextView name = (TextView) findViewById(R.id.name);
    TextView locationType = (TextView) findViewById(R.id.locationType);
    TextView description = (TextView) findViewById(R.id.description);
    // These two fields are used later by toggleImage and the favorite tasks.
    favorite = (ImageView) findViewById(R.id.favoriteImage);
    makeFavoriteTip = (TextView) findViewById(R.id.makeFavoriteTip);
    name.setText(location.name);
    if (!TextUtils.isEmpty(location.description)) {
      description.setText(location.description);
    }
    else {
      description.setVisibility(View.GONE);
    }

    // The type label is shown, with a fixed string resource, only when network equals "navy".
    if (!TextUtils.equals(location.network, "navy")) {
      locationType.setVisibility(View.GONE);
    }
    else {
      locationType.setText(getString(R.string.navy_federal_credit_union));
    }

    // Shows whatever isFavorite holds at this point. DetermineFavoriteTask corrects it once
    // storage has been read.
    toggleImage(isFavorite);

    favorite.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        makeFavoriteTip.setVisibility(View.INVISIBLE);
        // Each tap starts its own task, which flips the stored state and the flag.
        new ToggleFavoriteTask().execute(location);
      }
    });
  }

  /**
   * Saves or removes the favorite off the main thread, based on the flag before the flip, then
   * flips the flag and updates the icon on the main thread.
   */
  private class ToggleFavoriteTask extends AsyncTask<Location, Void, Void> {

    @Override
    protected Void doInBackground(Location... params) {
      Location location = params[0];

      if (isFavorite) {
        FavoritesUtil.removeFavorite(getApplicationContext(), location);
      }
      else {
        FavoritesUtil.saveFavorite(getApplicationContext(), location);
      }
      isFavorite = !isFavorite ? true : false;

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Toggle the image after it has been saved, just to be sure.
      toggleImage(isFavorite);

      if (isFavorite) {
        // false gives each child its own interpolator. Both the platform fade-in and fade-out are
        // set to 2000 ms, to flash the tip after a location is added.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(AnimationUtils.loadAnimation(LocationDetailActivity.this, android.R.anim.fade_in));
        animSet.addAnimation(AnimationUtils.loadAnimation(LocationDetailActivity.this, android.R.anim.fade_out));
        animSet.setDuration(2000);

        makeFavoriteTip.startAnimation(animSet);
      }
    }
  }

  /**
   * Reads the stored favorite state off the main thread, then updates the icon on the main thread.
   */
  class DetermineFavoriteTask extends AsyncTask<Location, Void, Void> {

    @Override
    protected Void doInBackground(Location... params) {
      Location location = params[0];
      isFavorite = FavoritesUtil.isFavorite(getApplicationContext(), location);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      toggleImage(isFavorite);
    }
  }
}
