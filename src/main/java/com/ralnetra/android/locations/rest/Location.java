/*
 * Holds one location record (coordinates, address parts, network and type, ATM flag, distance,
 * per-day opening and closing strings, notes) and carries it across Android Parcels. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and CREATOR connects
 * that constructor to the Parcelable mechanism. getCompleteAddress joins the non-empty address
 * parts, and equals and hashCode consider only lat, lon and name.
 */
package com.ralnetra.android.locations.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public class Location implements Parcelable {
  /**
   * The adapter compares locationType against LOCATION_TYPE_BRANCH to show its branch icon, and
   * network against NETWORK_NAVY, ignoring case.
   */
  public static final String LOCATION_TYPE_BRANCH = "Branch";
  public static final String LOCATION_TYPE_FREE_ATM = "Free ATM";
  public static final String LOCATION_TYPE_NAVY_ATM = "Navy ATM";

  public static final String NOTES_DIRVE_THROUGH = "Drive-Thru";
  public static final String NOTES_DEPOSITS = "Accepts Deposits";
  public static final String NOTES_MORTGAGE_COUNSELING = "Mortgage Counseling Available";
  public static final String NOTES_RESTRICTED_ACCESS = "Restricted Access";

  public static final String NETWORK_NAVY = "navy";


  public double lat = 0.0;
  public double lon = 0.0;
  public String name;
  public String address;
  public String city;
  public String state;
  public String zipcode;
  public String phone;
  public String network;
  public String locationType;
  public boolean atmAvailable = false;
  public String description;
  public String country;
  /**
   * The adapter displays this value followed by " miles".
   */
  public double myradius = 0.0;

  public String monopen;
  public String tueopen;
  public String wedopen;
  public String thuopen;
  public String friopen;
  public String satopen;
  public String sunopen;

  public String monclose;
  public String tueclose;
  public String wedclose;
  public String thuclose;
  public String friclose;
  public String satclose;
  public String sunclose;

  /**
   * Defaults to an empty array so writeToParcel can read notes.length when no notes were set; a
   * null here would throw there.
   */
  public String[] notes = new String[0];

  public Location() {
  }

  /**
   * The read order must mirror writeToParcel field for field; any mismatch shifts every later
   * value into the wrong field.
   */
  public Location(Parcel in) {
    lat = in.readDouble();
    lon = in.readDouble();
    name = in.readString();
    address = in.readString();
    city = in.readString();
    state = in.readString();
    zipcode = in.readString();
    phone = in.readString();
    network = in.readString();
    locationType = in.readString();
    // Only 1 reads as true; any other int reads as false.
    atmAvailable = in.readInt()==1?true:false;
    description = in.readString();
    country = in.readString();
    myradius = in.readDouble();

    monopen = in.readString();
    tueopen = in.readString();
    wedopen = in.readString();
    thuopen = in.readString();
    friopen = in.readString();
    satopen = in.readString();
    sunopen = in.readString();

    monclose = in.readString();
    tueclose = in.readString();
    wedclose = in.readString();
    thuclose = in.readString();
    friclose = in.readString();
    satclose = in.readString();
    sunclose = in.readString();

    // writeToParcel stores the count before writeStringArray, which stores its own count as well;
    // this readInt consumes the first one, and the array it sizes must match the count
    // readStringArray then reads.
    int nLen = in.readInt();
    notes = new String[nLen];
    in.readStringArray(notes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(lat);
    dest.writeDouble(lon);
    dest.writeString(name);
    dest.writeString(address);
    dest.writeString(city);
    dest.writeString(state);
    dest.writeString(zipcode);
    dest.writeString(phone);
    dest.writeString(network);
    dest.writeString(locationType);
    // The boolean is stored as 1 or 0, which the constructor decodes.
    dest.writeInt(atmAvailable?1:0);
    dest.writeString(description);
    dest.writeString(country);
    dest.writeDouble(myradius);

    dest.writeString(monopen);
    dest.writeString(tueopen);
    dest.writeString(wedopen);
    dest.writeString(thuopen);
    dest.writeString(friopen);
    dest.writeString(satopen);
    dest.writeString(sunopen);

    dest.writeString(monclose);
    dest.writeString(tueclose);
    dest.writeString(wedclose);
    dest.writeString(thuclose);
    dest.writeString(friclose);
    dest.writeString(satclose);
    dest.writeString(sunclose);

    // Because writeStringArray also writes the length, the count appears twice in the parcel, and
    // the reading constructor consumes both.
    dest.writeInt(notes.length);
    dest.writeStringArray(notes);
  }

  public static final Parcelable.Creator<Location> CREATOR
          = new Parcelable.Creator<Location>() {
      public Location createFromParcel(Parcel in) {
          return new Location(in);
      }

      public Location[] newArray(int size) {
          return new Location[size];
      }
  };

  /**
   * Appends each non-empty part followed by a space, so address "100 Main St", an empty city,
   * state "VA" and zip "23511" give "100 Main St VA 23511 " with a trailing space. Country is not
   * included, and all-empty parts give "".
   */
  public String getCompleteAddress() {
    StringBuilder strBuilder = new StringBuilder();
    if (!TextUtils.isEmpty(this.address)) {
      strBuilder.append(this.address + " ");
    }
    if (!TextUtils.isEmpty(this.city)) {
      strBuilder.append(this.city + " ");
    }
    if (!TextUtils.isEmpty(this.state)) {
      strBuilder.append(this.state + " ");
    }
    if (!TextUtils.isEmpty(this.zipcode)) {
      strBuilder.append(this.zipcode + " ");
    }

    return strBuilder.toString();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Location [lat=");
    builder.append(lat);
    builder.append(", lon=");
    builder.append(lon);
    builder.append(", name=");
    builder.append(name);
    builder.append(", address=");
    builder.append(address);
    builder.append(", city=");
    builder.append(city);
    builder.append(", state=");
    builder.append(state);
    builder.append(", zipcode=");
    builder.append(zipcode);
    builder.append(", phone=");
    builder.append(phone);
    builder.append(", network=");
    builder.append(network);
    builder.append(", locationType=");
    builder.append(locationType);
    builder.append(", atmAvailable=");
    builder.append(atmAvailable);
    builder.append(", description=");
    builder.append(description);
    builder.append(", country=");
    builder.append(country);
    builder.append(", myradius=");
    builder.append(myradius);
    builder.append(", monopen=");
    builder.append(monopen);
    builder.append(", tueopen=");
    builder.append(tueopen);
    builder.append(", wedopen=");
    builder.append(wedopen);
    builder.append(", thuopen=");
    builder.append(thuopen);
    builder.append(", friopen=");
    builder.append(friopen);
    builder.append(", satopen=");
    builder.append(satopen);
    builder.append(", sunopen=");
    builder.append(sunopen);
    builder.append(", monclose=");
    builder.append(monclose);
    builder.append(", tueclose=");
    builder.append(tueclose);
    builder.append(", wedclose=");
    builder.append(wedclose);
    builder.append(", thuclose=");
    builder.append(thuclose);
    builder.append(", friclose=");
    builder.append(friclose);
    builder.append(", satclose=");
    builder.append(satclose);
    builder.append(", sunclose=");
    builder.append(sunclose);
    builder.append(", notes=");
    builder.append(Arrays.toString(notes));
    builder.append(", toString()=");
    // Object.toString() adds the class name and identity hash code, so two equal records still
    // print differently.
    builder.append(super.toString());
    builder.append("]");
    return builder.toString();
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so equal records hash alike; each double is folded to
    // an int by XORing its high and low 32 bits.
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(lat);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(lon);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing getClass() means an instance of a subclass is never equal to a plain Location.
    if (getClass() != obj.getClass())
      return false;
    Location other = (Location) obj;
    // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which keeps equals
    // consistent with hashCode.
    if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
      return false;
    if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }
}
