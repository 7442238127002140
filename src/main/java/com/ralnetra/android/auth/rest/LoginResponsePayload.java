/*
 * Carries the login response as a Parcelable: the payload adds one nested Data object to the
 * fields its superclass parcels. Data holds member details, two flags, questions and status
 * details. Both classes write and read their fields in one fixed order, so each Parcel constructor
 * must mirror its writeToParcel exactly. The CREATOR fields let Android rebuild either class from
 * a Parcel.
 */
package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.model.MemberType;

import java.util.Arrays;

public class LoginResponsePayload extends Operation.ResponsePayload implements Parcelable{

	public static class Data implements Parcelable {

		public int timeout;
		public MemberType memberType;
		public String memberFirstName;
		public String memberLastName;
		public String extGuid;
		public boolean transferFlag;
		public boolean achTransfer;
		public Question[] questions;
		/**
		 * Starts as an empty array, but the Parcel constructor replaces it with whatever was
		 * written, and that is null if a null array was parcelled.
		 */
		public StatusDetail[] statusDetails = new StatusDetail[]{};

		public Data() {

		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
		 * one place without the other shifts every later read.
		 */
		public Data(Parcel parcel) {
			this.timeout = parcel.readInt();
			this.memberType = parcel.readParcelable(MemberType.class.getClassLoader());
			this.memberFirstName = parcel.readString();
			this.memberLastName = parcel.readString();
			this.extGuid = parcel.readString();
			// Booleans travel as ints: 1 reads as true and any other value as false, matching the
			// 1/0 written in writeToParcel.
			this.transferFlag = parcel.readInt() == 1;
			this.achTransfer = parcel.readInt() == 1;
			this.questions = parcel.createTypedArray(Question.CREATOR);
			this.statusDetails = parcel.createTypedArray(StatusDetail.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.timeout);
			dest.writeParcelable(this.memberType, flags);
			dest.writeString(this.memberFirstName);
			dest.writeString(this.memberLastName);
			dest.writeString(this.extGuid);
			dest.writeInt(this.transferFlag ? 1 : 0);
			dest.writeInt(this.achTransfer ? 1 : 0);
			dest.writeTypedArray(this.questions, flags);
			dest.writeTypedArray(this.statusDetails, flags);
		}

		public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
			public Data createFromParcel(Parcel parcel) {
				return new Data(parcel);
			}

			public Data[] newArray(int size) {
				return new Data[size];
			}
		};

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Data{");
			sb.append("timeout=").append(timeout);
			sb.append(", memberType=").append(memberType);
			sb.append(", memberFirstName='").append(memberFirstName).append('\'');
			sb.append(", memberLastName='").append(memberLastName).append('\'');
			sb.append(", extGuid='").append(extGuid).append('\'');
			sb.append(", transferFlag=").append(transferFlag);
			sb.append(", achTransfer=").append(achTransfer);
			sb.append(", questions=").append(Arrays.toString(questions));
			sb.append(", statusDetails=").append(Arrays.toString(statusDetails));
			// This super is Object's toString, so it appends the class name and hash code.
			sb.append(", toString()").append(super.toString());
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Defaults to an empty Data so a new payload never holds a null data, though a parcelled null
	 * reads back as null.
	 */
	public Data data = new Data();

	public LoginResponsePayload() {

	}

	/**
	 * The superclass reads its own fields first, and data follows, matching the order in
	 * writeToParcel.
	 */
	public LoginResponsePayload(Parcel parcel) {
		super(parcel);
		this.data = parcel.readParcelable(Data.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(data, flags);
	}

	public static final Parcelable.Creator<LoginResponsePayload> CREATOR = new Parcelable.Creator<LoginResponsePayload>() {
		public LoginResponsePayload createFromParcel(Parcel parcel) {
			return new LoginResponsePayload(parcel);
		}

		public LoginResponsePayload[] newArray(int size) {
			return new LoginResponsePayload[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LoginResponsePayload [data=");
		builder.append(data);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
