package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Ends the session.
 */
public interface LogoutOperation extends Operation {

	/**
	 * Carries no fields: Gson sends {} as the body, writeToParcel writes nothing and
	 * Request(Parcel) reads nothing.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public Request() {
		}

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
			builder.append("Request [toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only logout, the payload the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		public Payload logout = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			logout = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(logout, flags);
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
		 * Ordered, so the receivers declared in the manifest with a higher priority clear the session and profile
		 * before the screens read them in the same broadcast.
		 */
		@Override
		public boolean useOrderedBroadcast() {
			return true;
		}

		/**
		 * Returns the same object held in logout.
		 */
		@Override
		public ResponsePayload getPayload() {
			return logout;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [logout=").append(logout);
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
				builder.append("Payload [toString()=").append(super.toString());
				builder.append("]");
				return builder.toString();
			}
		}
	}
}
