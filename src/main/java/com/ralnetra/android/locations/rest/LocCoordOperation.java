/*
 * Describes the request and reply for a location search by coordinates. Request carries a point
 * and a whole-number distance, and Response wraps a Payload whose Data holds the Location records
 * found. Each class moves between components as a Parcelable, so its constructor from a Parcel
 * must read exactly what writeToParcel wrote, field for field and type for type.
 * Response.getPayload returns coordLocation itself, so generic code that checks the status through
 * getPayload and callers that read coordLocation.data share one object.
 */
package com.ralnetra.android.locations.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Finds the branches and ATMs within dist miles of a point.
 */
public interface LocCoordOperation extends Operation {

  /**
   * Gson sends the public fields as the JSON body. writeToParcel and Request(Parcel) keep the same
   * order.
   */
  public static class Request extends OperationRequest implements Parcelable {

    /**
     * writeToParcel writes lat before lon, so swapping these two reads would not fail but would
     * silently exchange the coordinates after a round trip.
     */
    public double lat;
    public double lon;
    /**
     * An int, so a fractional radius cannot be expressed; a caller wanting 2.5 must round it to 2
     * or 3 first.
     */
    public int dist;

    public Request() {
    }

    /**
     * Parcel values carry no field tags, so reading an int where a double was written would shift
     * every later value instead of throwing.
     */
    public Request(Parcel in) {
      lat = in.readDouble();
      lon = in.readDouble();
      dist = in.readInt();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeDouble(lat);
      dest.writeDouble(lon);
      dest.writeInt(dist);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
      public Request createFromParcel(Parcel in) {
        return new Request(in);
      }

      public Request[] newArray(int size) {
        return new Request[size];
      }
    };

    /**
     * Tells the generic operation code which class to build the reply into; replacing it would
     * bypass the getPayload that exposes coordLocation.
     */
    @Override
    public Class<? extends OperationResponse> getResponseType() {
      return Response.class;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Request [lat=").append(lat);
      builder.append(", lon=").append(lon);
      builder.append(", dist=").append(dist);
      builder.append(", toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Parcels only coordLocation, the payload the callers read.
   */
  public static class Response extends OperationResponse implements Parcelable {

    /**
     * Starts as an empty Payload, so getPayload on a Response made with the no-argument
     * constructor does not return null; after Response(Parcel) it is whatever was written, null
     * included.
     */
    public Payload coordLocation = new Payload();

    public Response() {
    }

    public Response(Parcel in) {
      // Payload's class loader is passed so the class named in the parcel can be resolved when the
      // parcel is read.
      coordLocation = in.readParcelable(Payload.class.getClassLoader());
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(coordLocation, flags);
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
      public Response createFromParcel(Parcel in) {
        return new Response(in);
      }

      public Response[] newArray(int size) {
        return new Response[size];
      }
    };

    /**
     * Returns the same object held in coordLocation.
     */
    @Override
    public ResponsePayload getPayload() {
      return coordLocation;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Response [coordLocation=").append(coordLocation);
      builder.append(", toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }

    /**
     * The parent's fields are written first and read back first in Payload(Parcel); data follows.
     */
    public static class Payload extends ResponsePayload implements Parcelable {

      public Data data = new Data();

      public Payload() {
      }

      public Payload(Parcel in) {
        super(in);
        // Passing Data's class loader lets readParcelable resolve the nested Data class named in
        // the parcel.
        data = in.readParcelable(Data.class.getClassLoader());
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
      }

      public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
        public Payload createFromParcel(Parcel in) {
          return new Payload(in);
        }

        public Payload[] newArray(int size) {
          return new Payload[size];
        }
      };

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Payload [data=").append(data);
        builder.append(", toString()=").append(super.toString());
        builder.append("]");
        return builder.toString();
      }

      /**
       * locations starts empty, so a reply without it still sorts and lists.
       */
      public static class Data implements Parcelable {

        public Location[] locations = new Location[0];

        public Data() {
        }

        public Data(Parcel in) {
          // createTypedArray returns null when a null array was written, so the empty default does
          // not survive a round trip of a Data whose locations was set to null.
          locations = in.createTypedArray(Location.CREATOR);
        }

        public int describeContents() {
          return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
          // writeTypedArray writes the length and then each Location through its own
          // writeToParcel, with no class names, so every element must be a plain Location for
          // createTypedArray to rebuild it.
          dest.writeTypedArray(locations, flags);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
          public Data createFromParcel(Parcel in) {
            return new Data(in);
          }

          public Data[] newArray(int size) {
            return new Data[size];
          }
        };

        @Override
        public String toString() {
          StringBuilder builder = new StringBuilder();
          // Arrays.toString prints "null" for a null array and uses each Location's toString, so
          // logging a Data cannot throw here.
          builder.append("Data [locations=").append(Arrays.toString(locations));
          builder.append(", toString()=").append(super.toString());
          builder.append("]");
          return builder.toString();
        }
      }
    }
  }
}
