package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Signs in a remembered user (credential and one-time password) with the password or the passcode.
 */
public interface QLILoginOperation extends Operation {

	/**
	 * Gson sends the public fields as the JSON body; either password or passcode is set.
	 * writeToParcel and Request(Parcel) keep the same order; password, passcode and otp are left
	 * out of toString so they never reach the log.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String password;
		public String passcode;
		public String credentialId;
		public String otp;
		public String appVersion;

		public Request() {
		}

		public Request(Parcel in) {
			password = in.readString();
			passcode = in.readString();
			credentialId = in.readString();
			otp = in.readString();
			appVersion = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(password);
			dest.writeString(passcode);
			dest.writeString(credentialId);
			dest.writeString(otp);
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
			builder.append("Request [credentialId=").append(credentialId);
			builder.append(", appVersion=").append(appVersion);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only login, the LoginResponsePayload shared with StandardLoginOperation.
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
