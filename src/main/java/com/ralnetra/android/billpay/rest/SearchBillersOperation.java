/*
 * Searches billers by name and returns the matches. The caller sets Request.billerName, and
 * getResponseType names the reply class. Response.searchBiller holds a Payload whose data is a
 * SuggestedBillerData rather than a nested Data class. Request, Response and Payload are
 * Parcelable, and each reads its Parcel in the order it writes it.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Searches the company billers by name.
 */
public interface SearchBillersOperation extends Operation {

	/**
	 * Gson sends these fields as the JSON body. The parcel holds them in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String billerName;

		public Request() {
		}

		public Request(Parcel in) {
			// readString gives back null when null was written, so an unset billerName comes
			// through the parcel unchanged.
			billerName = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// This one string is the whole parcel of the Request; the Parcel constructor reads
			// just that one string back.
			dest.writeString(billerName);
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
			// Resolves to SearchBillersOperation.Response, this interface's own reply type.
			return Response.class;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [billerName=").append(billerName);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only searchBiller, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Starts as an empty Payload, so getPayload is non-null on a default-built Response; an
		 * unparcelled one holds whatever was written, null included.
		 */
		public Payload searchBiller = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			searchBiller = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(searchBiller, flags);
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
		 * Returns the same object held in searchBiller.
		 */
		@Override
		public ResponsePayload getPayload() {
			return searchBiller;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [searchBiller=").append(searchBiller);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * The parent's fields are written first and read back first, then data.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			/**
			 * Defaults to an empty SuggestedBillerData, so data is not null on a newly built
			 * Payload.
			 */
			public SuggestedBillerData data = new SuggestedBillerData();

			public Payload() {
			}

			public Payload(Parcel in) {
				super(in);
				// SuggestedBillerData's class loader lets readParcelable find its CREATOR.
				data = in.readParcelable(SuggestedBillerData.class.getClassLoader());
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				// flags are passed through unchanged, so SuggestedBillerData writes itself in the
				// same mode as the Payload.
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
		}
	}
}
