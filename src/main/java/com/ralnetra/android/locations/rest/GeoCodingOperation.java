package com.ralnetra.android.locations.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request.Method;
import com.ralnetra.android.common.rest.Operation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Turns a typed address into a point with a geocoding service. Its URL is preset in
 * UrlFactoryFromService from R.string.geocoding_url, and its reply is a plain geocoding JSON
 * document (status, results[].geometry.location), not a service payload.
 */
public interface GeoCodingOperation extends Operation {

  /**
   * A GET request: the address travels in the query string, not in a body.
   */
  public static class Request extends OperationRequest implements Parcelable {

    public String address;

    public Request() {
    }

    public Request(Parcel in) {
      address = in.readString();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(address);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
      public Request createFromParcel(Parcel in) {
        return new Request(in);
      }

      public Request[] newArray(int size) {
        return new Request[size];
      }
    };

    @Override
    public Class<? extends OperationResponse> getResponseType() {
      return Response.class;
    }

    @Override
    public int getHttpMethod() {
      return Method.GET;
    }

    /**
     * Appends "?address=" and the URL-encoded address to geocoding_url, which holds no query of
     * its own. A null address is sent empty.
     */
    @Override
    public String getUrlExtras() {
      String encoded = "";
      if (address != null) {
        try {
          encoded = URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // Every Java platform supports UTF-8.
          throw new IllegalStateException(e);
        }
      }
      return "?address=" + encoded;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Request [address=").append(address);
      builder.append(", toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Gson fills status and results from the reply. payload is transient, so Gson neither reads
   * nor writes it; it carries the status and errors that getPayload gives the app's generic code.
   * The parcel holds status, results and payload, in that order.
   */
  public static class Response extends OperationResponse implements Parcelable {

    public Status status;
    public Result[] results = new Result[0];
    public transient ResponsePayload payload = new ResponsePayload();

    public Response() {
    }

    public Response(Parcel in) {
      status = in.readParcelable(Status.class.getClassLoader());
      results = in.createTypedArray(Result.CREATOR);
      payload = in.readParcelable(ResponsePayload.class.getClassLoader());
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(status, flags);
      dest.writeTypedArray(results, flags);
      dest.writeParcelable(payload, flags);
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
     * Returns payload. While payload has no status of its own, it takes SUCCESS when status is OK
     * and FAILED otherwise. An exception receiver then sets its own FAILED status and error on it.
     */
    @Override
    public ResponsePayload getPayload() {
      if (payload.status == null) {
        payload.status = (status == Status.OK) ? ResponsePayload.Status.SUCCESS : ResponsePayload.Status.FAILED;
      }
      return payload;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Response [status=").append(status);
      builder.append(", results=").append(Arrays.toString(results));
      builder.append(", payload=").append(payload);
      builder.append(", toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }

    /**
     * The reply's status. Only OK is used; Gson gives any other value as null. Parcelled by
     * constant name.
     */
    public static enum Status implements Parcelable {
      OK;

      public int describeContents() {
        return 0;
      }

      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
      }

      public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        public Status createFromParcel(Parcel source) {
          return Enum.valueOf(Status.class, source.readString());
        }

        public Status[] newArray(int size) {
          return new Status[size];
        }
      };
    }

    /**
     * One match for the address.
     */
    public static class Result implements Parcelable {

      public Geometry geometry = new Geometry();

      public Result() {
      }

      public Result(Parcel in) {
        geometry = in.readParcelable(Geometry.class.getClassLoader());
      }

      public int describeContents() {
        return 0;
      }

      public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(geometry, flags);
      }

      public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
        public Result createFromParcel(Parcel in) {
          return new Result(in);
        }

        public Result[] newArray(int size) {
          return new Result[size];
        }
      };

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Result [geometry=").append(geometry);
        builder.append("]");
        return builder.toString();
      }
    }

    /**
     * Where the match lies.
     */
    public static class Geometry implements Parcelable {

      public LatLng location = new LatLng();

      public Geometry() {
      }

      public Geometry(Parcel in) {
        location = in.readParcelable(LatLng.class.getClassLoader());
      }

      public int describeContents() {
        return 0;
      }

      public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
      }

      public static final Parcelable.Creator<Geometry> CREATOR = new Parcelable.Creator<Geometry>() {
        public Geometry createFromParcel(Parcel in) {
          return new Geometry(in);
        }

        public Geometry[] newArray(int size) {
          return new Geometry[size];
        }
      };

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Geometry [location=").append(location);
        builder.append("]");
        return builder.toString();
      }
    }

    /**
     * A point in degrees; the JSON names are lat and lng.
     */
    public static class LatLng implements Parcelable {

      public double lat;
      public double lng;

      public LatLng() {
      }

      public LatLng(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
      }

      public int describeContents() {
        return 0;
      }

      public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
      }

      public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
          return new LatLng(in);
        }

        public LatLng[] newArray(int size) {
          return new LatLng[size];
        }
      };

      @Override
      public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LatLng [lat=").append(lat);
        builder.append(", lng=").append(lng);
        builder.append("]");
        return builder.toString();
      }
    }
  }
}
