/*
 * Defines the parcelable request and reply for listing suggested local billers. The empty Request
 * pairs with Response, and Response wraps a Payload whose data is a SuggestedBillerData, parceled
 * after the parent's fields. Payload holds that type directly, with no nested Data class. Reads
 * mirror writes at each level, so adding a field anywhere means changing the Parcel constructor
 * and writeToParcel together.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Lists suggested billers near the member, for the get-started screen.
 */
public interface LocalBillersOperation extends Operation {

	/**
	 * Carries no fields, so the parcel is empty.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public Request() {
		}

		/**
		 * Reads nothing, matching the empty writeToParcel.
		 */
		public Request(Parcel in) {
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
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
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [");
			builder.append("toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only localBillers, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Empty Payload by default. The Parcel constructor replaces it with the written value,
		 * which may be null.
		 */
		public Payload localBillers = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			// Returns null when a null payload was written.
			localBillers = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(localBillers, flags);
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
		 * Returns the same object held in localBillers.
		 */
		@Override
		public ResponsePayload getPayload() {
			return localBillers;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [localBillers=").append(localBillers);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * The parent's fields are written first and read back first, then data.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			/**
			 * A new, empty SuggestedBillerData by default. The Parcel constructor replaces it with
			 * the written value, possibly null.
			 */
			public SuggestedBillerData data = new SuggestedBillerData();

			public Payload() {
			}

			public Payload(Parcel in) {
				super(in);
				// Read after super(in), matching the write order in writeToParcel.
				data = in.readParcelable(SuggestedBillerData.class.getClassLoader());
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				// writeParcelable stores the class name ahead of the fields, and the read resolves
				// it with SuggestedBillerData's class loader.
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
