package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Signs in with an access number (or access number and user ID) and the password.
 */
public interface StandardLoginOperation extends Operation {

	/**
	 * Gson sends the public fields as the JSON body: username alone, or accessNumber with userId.
	 * writeToParcel and Request(Parcel) keep the same order; password is left out of toString so it
	 * never reaches the log.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String username;
		public String accessNumber;
		public String userId;
		public String password;
		public String appVersion;

		public Request() {
		}

		public Request(Parcel in) {
			username = in.readString();
			accessNumber = in.readString();
			userId = in.readString();
			password = in.readString();
			appVersion = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(username);
			dest.writeString(accessNumber);
			dest.writeString(userId);
			dest.writeString(password);
			dest.writeString(appVersion);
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
			builder.append("Request [username=").append(username);
			builder.append(", accessNumber=").append(accessNumber);
			builder.append(", userId=").append(userId);
			builder.append(", appVersion=").append(appVersion);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only login, the LoginResponsePayload shared with QLILoginOperation.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		public LoginResponsePayload login = new LoginResponsePayload();

		public Response() {
		}

		public Response(Parcel in) {
			login = in.readParcelable(LoginResponsePayload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(login, flags);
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
		 * Returns the same object held in login.
		 */
		@Override
		public ResponsePayload getPayload() {
			return login;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [login=").append(login);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}
}
