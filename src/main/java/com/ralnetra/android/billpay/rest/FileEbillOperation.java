package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Files an eBill (marks it paid) without paying it.
 */
public interface FileEbillOperation extends Operation {

	/**
	 * Gson sends these fields as the JSON body. The parcel holds them in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String eBillId;

		public Request() {
		}

		public Request(Parcel in) {
			eBillId = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(eBillId);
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
			builder.append("Request [eBillId=").append(eBillId);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only fileEbill, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		public Payload fileEbill = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			fileEbill = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(fileEbill, flags);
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
		 * Ordered, so the bill pay receiver declared in the manifest with a higher priority updates the cached eBills
		 * before the screens read them in the same broadcast.
		 */
		@Override
		public boolean useOrderedBroadcast() {
			return true;
		}

		/**
		 * Returns the same object held in fileEbill.
		 */
		@Override
		public ResponsePayload getPayload() {
			return fileEbill;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [fileEbill=").append(fileEbill);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Carries only the status and errors of ResponsePayload.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			public Payload() {
			}

			public Payload(Parcel in) {
				super(in);
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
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
				builder.append("Payload [");
				builder.append("toString()=").append(super.toString());
				builder.append("]");
				return builder.toString();
			}
		}
	}
}
