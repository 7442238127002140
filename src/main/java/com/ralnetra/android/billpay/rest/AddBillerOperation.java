/*
 * Sends a new biller's details and receives the member's biller list in return. Request holds
 * twelve string fields and names Response through getResponseType. Response hands out its
 * addBiller Payload via getPayload, and that Payload carries the inherited fields followed by a
 * Data with a BillerDetail array. Each type crosses a Parcel through its own CREATOR, always
 * reading values in the order they were written.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Adds a biller: a company found by search (merchantNum) or a company or person entered by hand.
 */
public interface AddBillerOperation extends Operation {

	/**
	 * Gson sends the fields as the JSON body and leaves out those still null. The parcel holds them
	 * in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		/**
		 * Names the biller; the other eleven fields are strings too, and the parcel tells them
		 * apart only by position.
		 */
		public String billerName;
		public String billerNickname;
		public String billerAcctNum;
		public String merchantNum;
		public String merchantZip;
		public String category;
		public String phoneNumber;
		public String address1;
		public String address2;
		public String city;
		public String state;
		public String zipCode;

		public Request() {
		}

		/**
		 * Reads the twelve strings in exactly the order writeToParcel writes them; because every
		 * field is a string, swapping two reads such as city and state raises no error and
		 * silently moves each value into the other field.
		 */
		public Request(Parcel in) {
			billerName = in.readString();
			billerNickname = in.readString();
			billerAcctNum = in.readString();
			merchantNum = in.readString();
			merchantZip = in.readString();
			category = in.readString();
			phoneNumber = in.readString();
			address1 = in.readString();
			address2 = in.readString();
			city = in.readString();
			state = in.readString();
			zipCode = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Each writeString carries null as null, so fields never set arrive unset after
		 * parcelling.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(billerName);
			dest.writeString(billerNickname);
			dest.writeString(billerAcctNum);
			dest.writeString(merchantNum);
			dest.writeString(merchantZip);
			dest.writeString(category);
			dest.writeString(phoneNumber);
			dest.writeString(address1);
			dest.writeString(address2);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zipCode);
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
		 * Tells the caller to read the reply to this request as the nested Response.
		 */
		@Override
		public Class<? extends OperationResponse> getResponseType() {
			return Response.class;
		}

		/**
		 * Prints all twelve fields in declaration order, then the superclass's string.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [billerName=").append(billerName);
			builder.append(", billerNickname=").append(billerNickname);
			builder.append(", billerAcctNum=").append(billerAcctNum);
			builder.append(", merchantNum=").append(merchantNum);
			builder.append(", merchantZip=").append(merchantZip);
			builder.append(", category=").append(category);
			builder.append(", phoneNumber=").append(phoneNumber);
			builder.append(", address1=").append(address1);
			builder.append(", address2=").append(address2);
			builder.append(", city=").append(city);
			builder.append(", state=").append(state);
			builder.append(", zipCode=").append(zipCode);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only addBiller, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Pre-built so getPayload returns a Payload on a new Response; readParcelable can replace
		 * it with null when null was written.
		 */
		public Payload addBiller = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			addBiller = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(addBiller, flags);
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
		 * Returns the same object held in addBiller.
		 */
		@Override
		public ResponsePayload getPayload() {
			return addBiller;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [addBiller=").append(addBiller);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * The parent's fields are written first and read back first, then data.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			public Data data = new Data();

			public Payload() {
			}

			/**
			 * super(in) must come before reading data, since writeToParcel writes the parent's
			 * fields first.
			 */
			public Payload(Parcel in) {
				super(in);
				data = in.readParcelable(Data.class.getClassLoader());
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				dest.writeParcelable(data, flags);
			}

			/**
			 * readParcelable looks up CREATOR on the class written into the parcel, so this field
			 * makes a Payload of this type come back.
			 */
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
			 * The reply's data: the member's billers after the add.
			 */
			public static class Data implements Parcelable {

				/**
				 * Empty rather than null on a new Data, so callers can iterate billers without a
				 * null check.
				 */
				public BillerDetail[] billers = new BillerDetail[0];

				public Data() {
				}

				public Data(Parcel in) {
					// createTypedArray reads the count written by writeTypedArray, then builds
					// each BillerDetail through its CREATOR: two billers come back as a count of 2
					// and two entries, an empty array as count 0 and a zero-length array, and a
					// null array as null.
					billers = in.createTypedArray(BillerDetail.CREATOR);
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeTypedArray(billers, flags);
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
					// Arrays.toString prints each BillerDetail's toString and gives "null" for a
					// null array.
					builder.append("Data [billers=").append(Arrays.toString(billers));
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
