/*
 * Feeds an array of Location records into a list view, building each row from a layout and filling
 * its text and indicator icons from one record. getView inflates a row only when no recycled view
 * is passed in, caches that row's child views in a ViewHolder stored as the row's tag, and rebinds
 * through the tag on every call. setLocations and removeLocation replace the backing array and
 * call notifyDataSetChanged so the list redraws. distanceIncluded is fixed at construction and
 * chooses whether a row's main line shows distance or name.
 */
package com.ralnetra.android.locations.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.locations.rest.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationsAdapter extends BaseAdapter {
  private Context context;
  private Location[] locations;
  /**
   * When true, each row leads with the radius in miles and moves the name to the sub line; when
   * false, the sub line is hidden.
   */
  private boolean distanceIncluded = false;

  public LocationsAdapter(Context ctx, boolean includeDistance, Location[] toLocations) {
    context = ctx;
    distanceIncluded = includeDistance;
    locations = toLocations;
  }

  public LocationsAdapter(Context ctx, boolean includeDistance) {
    // Starts with an empty array, so getCount returns 0 until setLocations supplies data.
    this(ctx, includeDistance, new Location[0]);
  }

  @Override
  public int getCount() {
    return locations.length;
  }

  @Override
  public Object getItem(int position) {
    return locations[position];
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id names a different record after removeLocation
    // shifts later entries down.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vi = convertView;
    // Only a freshly inflated row gets a holder; a recycled convertView already carries one in its
    // tag, which the cast below depends on.
    if (vi == null) {
      vi = LayoutInflater.from(context).inflate(R.layout.locations_list_item_view, parent, false);
      // configure view holder
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.main = (TextView) vi.findViewById(R.id.mainTextView);
      viewHolder.sub = (TextView) vi.findViewById(R.id.subTextView);
      viewHolder.name = (TextView) vi.findViewById(R.id.nameTextView);
      viewHolder.address = (TextView) vi.findViewById(R.id.addressTextView);
      viewHolder.city = (TextView) vi.findViewById(R.id.cityTextView);
      viewHolder.state = (TextView) vi.findViewById(R.id.stateTextView);
      viewHolder.zip = (TextView) vi.findViewById(R.id.zipTextView);
      viewHolder.country = (TextView) vi.findViewById(R.id.countryTextView);
      viewHolder.atm = (ImageView) vi.findViewById(R.id.atmIndicatorImageView);
      viewHolder.branch = (ImageView) vi.findViewById(R.id.branchIndicatorImageView);
      vi.setTag(viewHolder);
    }

    Location location = (Location) getItem(position);
    // fill view
    ViewHolder holder = (ViewHolder) vi.getTag();
    if (distanceIncluded) {
      // For example, a myradius of 2.5 shows as "2.5 miles".
      holder.main.setText(location.myradius + " miles");
      holder.sub.setText(location.name);
      holder.sub.setVisibility(View.VISIBLE);
    } else {
      //otherwise just set the location name
      holder.main.setText(location.name);
      // GONE rather than INVISIBLE, so a recycled row that showed distance gives up the sub line's
      // space.
      holder.sub.setVisibility(View.GONE);
    }
    //replace back "navy" network name before showing to screen
    if (location.network.equalsIgnoreCase(Location.NETWORK_NAVY)) {
      holder.name.setText(R.string.locations_list_view_network_text);
    } else {
      holder.name.setText(location.description);
    }
    holder.address.setText(location.address);
    holder.city.setText(location.city);
    // Separators are added only when a part is present, so city "Norfolk", state "VA" and zip
    // "23511" read "Norfolk, VA 23511". Each branch sets text, so a recycled row never keeps an
    // old record's values.
    if (!TextUtils.isEmpty(location.state)) {
      holder.state.setText(", " + location.state);
    } else {
      holder.state.setText("");
    }
    if (!TextUtils.isEmpty(location.zipcode)) {
      holder.zip.setText(" " + location.zipcode);
    } else {
      holder.zip.setText("");
    }
    if (!TextUtils.isEmpty(location.country)) {
      holder.country.setText(" " + location.country);
    } else {
      holder.country.setText("");
    }

    if (location.atmAvailable) {
      holder.atm.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the icon's space, so rows with and without an ATM stay aligned.
      holder.atm.setVisibility(View.INVISIBLE);
    }
    // TextUtils.equals is null-safe and case-sensitive, so only an exact "Branch" type shows the
    // branch icon.
    if (TextUtils.equals(location.locationType, Location.LOCATION_TYPE_BRANCH)) {
      holder.branch.setVisibility(View.VISIBLE);
    } else {
      holder.branch.setVisibility(View.INVISIBLE);
    }

    return vi;
  }

  public void setLocations(Location[] locationsParam) {
    locations = locationsParam;
    notifyDataSetChanged();
  }

  /**
   * Caches a row's child views once per inflated row, so rebinding a recycled row skips every
   * findViewById lookup.
   */
  static class ViewHolder {
    TextView main;
    TextView sub;
    TextView name;
    TextView address;
    TextView city;
    TextView state;
    TextView zip;
    TextView country;
    ImageView atm;
    ImageView branch;
  }

  public void removeLocation(int toDeleteIdx) {
    // Copies every element except the one at toDeleteIdx; an index outside the array removes
    // nothing but still rebuilds the array and notifies the list.
    List<Location> newArray = new ArrayList<Location>(locations.length);
    for (int i=0; i<locations.length; i++) {
      if (i != toDeleteIdx) {
        newArray.add(locations[i]);
      }
    }
    locations = newArray.toArray(new Location[0]);
    notifyDataSetChanged();
  }
}
