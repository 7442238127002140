/*
 * Sends changes to one of the member's billers and reads back the result. The caller fills Request
 * with billerId and the fields to change, and getResponseType names the reply class. The
 * Response's Payload carries a Data with the status details and the member's billers after the
 * update. All four nested classes are Parcelable, and each Parcel constructor reads in exactly its
 * writeToParcel order, so a new field has to go in the same position in both methods.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

/**
 * Changes a biller's names, category, account number, address or phone.
 */
public interface UpdateBillerOperation extends Operation {

	/**
	 * Gson sends the fields as the JSON body and leaves out those still null. zipCode holds the ZIP
	 * and its extension joined. The parcel holds the fields in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String billerId;
		public String billerName;
		/**
		 * A primitive, so unlike the String fields it is never null and Gson sends it on every
		 * request, as false unless set.
		 */
		public boolean pendingPayments;
		public String billerNickname;
		public String category;
		public String billerAcctNum;
		public String phoneNumber;
		public String address1;
		public String address2;
		public String city;
		public String state;
		public String zipCode;

		public Request() {
		}

		public Request(Parcel in) {
			// Twelve reads in declaration order, one for each write in writeToParcel; a skipped or
			// swapped read shifts every field after it.
			billerId = in.readString();
			billerName = in.readString();
			// Read back as an int: 1 is true and any other value is false.
			pendingPayments = in.readInt() == 1;
			billerNickname = in.readString();
			category = in.readString();
			billerAcctNum = in.readString();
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

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(billerId);
			dest.writeString(billerName);
			// The boolean is stored as 1 or 0 in the third slot, between billerName and
			// billerNickname.
			dest.writeInt(pendingPayments ? 1 : 0);
			dest.writeString(billerNickname);
			dest.writeString(category);
			dest.writeString(billerAcctNum);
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

		@Override
		public Class<? extends OperationResponse> getResponseType() {
			// Resolves to UpdateBillerOperation.Response, so the reply is read into this
			// interface's own type.
			return Response.class;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [billerId=").append(billerId);
			builder.append(", billerName=").append(billerName);
			builder.append(", pendingPayments=").append(pendingPayments);
			builder.append(", billerNickname=").append(billerNickname);
			builder.append(", category=").append(category);
			builder.append(", billerAcctNum=").append(billerAcctNum);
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
	 * Parcels only updateBiller, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Starts as an empty Payload, so getPayload is non-null on a default-built Response; an
		 * unparcelled one holds whatever was written, null included.
		 */
		public Payload updateBiller = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			updateBiller = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(updateBiller, flags);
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
		 * Returns the same object held in updateBiller.
		 */
		@Override
		public ResponsePayload getPayload() {
			return updateBiller;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [updateBiller=").append(updateBiller);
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

			public Payload(Parcel in) {
				super(in);
				// Data's class loader lets readParcelable find Data.CREATOR; this read pairs with
				// the writeParcelable that follows super.writeToParcel.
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
			 * The reply's data: status details (BP26 among them) and the member's billers after the
			 * update.
			 */
			public static class Data implements Parcelable {

				/**
				 * Both arrays start empty, so a new Data can be looped over; a null array written
				 * by writeTypedArray still comes back null.
				 */
				public StatusDetail[] statusDetails = new StatusDetail[0];
				public BillerDetail[] billers = new BillerDetail[0];

				public Data() {
				}

				public Data(Parcel in) {
					// Read in write order, statusDetails before billers, with each element rebuilt
					// through its own type's CREATOR and no class loader.
					statusDetails = in.createTypedArray(StatusDetail.CREATOR);
					billers = in.createTypedArray(BillerDetail.CREATOR);
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeTypedArray(statusDetails, flags);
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
					// Arrays.toString prints each element, whereas appending an array directly
					// would print only its type and identity hash.
					builder.append("Data [statusDetails=").append(Arrays.toString(statusDetails));
					builder.append(", billers=").append(Arrays.toString(billers));
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
