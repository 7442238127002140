/*
 * Defines the request and response bodies of the call that returns an activation code, as
 * Parcelables that also serve as JSON bodies. The request has no fields. The reply nests Response,
 * then Payload with the status fields of ResponsePayload, then Data with the single activationCode
 * string. Each level writes its fields in writeToParcel and reads them in the same order in its
 * Parcel constructor, and getResponseType names Response as the type of the reply.
 */
package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Asks for an activation code to provision a remembered-user credential.
 */
public interface QLIActivateOperation extends Operation {

	/**
	 * Carries no fields: Gson sends {} as the body, writeToParcel writes nothing and
	 * Request(Parcel) reads nothing.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public Request() {
		}

		/**
		 * Reads nothing because writeToParcel writes nothing; adding a field means adding it to
		 * both methods in the same position.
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
			builder.append("Request [toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only activation, the payload the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Initialised so that a fresh Response never returns null from getPayload; after
		 * unparcelling it holds whatever was written, null included.
		 */
		public Payload activation = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			// readParcelable rebuilds the Payload from the class name written by writeParcelable,
			// using Payload's class loader to find it.
			activation = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(activation, flags);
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
		 * Returns the same object held in activation.
		 */
		@Override
		public ResponsePayload getPayload() {
			return activation;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [activation=").append(activation);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * The parent's fields are written first and read back first in Payload(Parcel); data
		 * follows.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			public Data data = new Data();

			public Payload() {
			}

			public Payload(Parcel in) {
				// super(in) has to run first: writeToParcel writes the ResponsePayload fields
				// before data, so reading data earlier would misread the stream.
				super(in);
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
			 * The reply's data, as the callers read it.
			 */
			public static class Data implements Parcelable {

				/**
				 * Null until set from the JSON reply or by Data(Parcel); readString returns null
				 * when null was written.
				 */
				public String activationCode;

				public Data() {
				}

				public Data(Parcel in) {
					activationCode = in.readString();
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeString(activationCode);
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
					builder.append("Data [activationCode=").append(activationCode);
					// Data extends Object directly, so this appends only the class name and
					// identity hash code.
					builder.append(", toString()=").append(super.toString());
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
