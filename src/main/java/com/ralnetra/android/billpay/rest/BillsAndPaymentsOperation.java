/*
 * Defines the parcelable request and reply for reading, in one call, the member's reminders,
 * billers, eBills, pending payments and biller categories. The empty Request pairs with Response
 * through getResponseType. Response wraps a Payload whose Data holds five arrays, parceled in a
 * fixed order: reminders, billers, eBills, pending payments, then categories. Response asks for an
 * ordered broadcast, and getPayload returns its Payload to code working with ResponsePayload.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Reads the member's reminders, billers, eBills and pending payments.
 */
public interface BillsAndPaymentsOperation extends Operation {

	/**
	 * Carries no fields, so the parcel is empty.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public Request() {
		}

		/**
		 * Reads nothing, matching the empty writeToParcel. Any new field needs a matching read and
		 * write in the same position.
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
	 * Parcels only billsAndPayments, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Empty Payload by default. The Parcel constructor replaces it with the written value,
		 * which may be null.
		 */
		public Payload billsAndPayments = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			// Returns null when a null payload was parceled.
			billsAndPayments = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(billsAndPayments, flags);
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
		 * Ordered, so the bill pay receiver declared in the manifest with a higher priority caches the bills and payments
		 * before the screens read them in the same broadcast.
		 */
		@Override
		public boolean useOrderedBroadcast() {
			return true;
		}

		/**
		 * Returns the same object held in billsAndPayments.
		 */
		@Override
		public ResponsePayload getPayload() {
			return billsAndPayments;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [billsAndPayments=").append(billsAndPayments);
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
				// Read after super(in), mirroring writeToParcel. Reading data first would hand the
				// parent's bytes to the Data reader.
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
			 * The reply's data. Arrays start empty, but one read back from a parcel that held null
			 * is null.
			 */
			public static class Data implements Parcelable {

				/**
				 * Each array defaults to length zero, so a newly built Data can be looped over
				 * directly. Only a parceled null leaves a field null.
				 */
				public Reminder[] reminders = new Reminder[0];
				public BillerDetail[] billers = new BillerDetail[0];
				public Ebill[] eBills = new Ebill[0];
				public Payment[] pendingPayments = new Payment[0];
				public String[] billerCategories = new String[0];

				public Data() {
				}

				public Data(Parcel in) {
					// The five reads follow the five writes one for one. Each typed array uses its
					// element type's CREATOR, so reading reminders with the wrong CREATOR would
					// misparse every field after it.
					reminders = in.createTypedArray(Reminder.CREATOR);
					billers = in.createTypedArray(BillerDetail.CREATOR);
					eBills = in.createTypedArray(Ebill.CREATOR);
					pendingPayments = in.createTypedArray(Payment.CREATOR);
					// Categories are plain strings, read with createStringArray to match
					// writeStringArray.
					billerCategories = in.createStringArray();
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					// Each array goes out as a length followed by its elements. For example, two
					// reminders and no billers write a length of two with two reminders, then a
					// length of zero.
					dest.writeTypedArray(reminders, flags);
					dest.writeTypedArray(billers, flags);
					dest.writeTypedArray(eBills, flags);
					dest.writeTypedArray(pendingPayments, flags);
					dest.writeStringArray(billerCategories);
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
					// Arrays.toString prints each element through its own toString and prints null
					// for a null array.
					builder.append("Data [reminders=").append(Arrays.toString(reminders));
					builder.append(", billers=").append(Arrays.toString(billers));
					builder.append(", eBills=").append(Arrays.toString(eBills));
					builder.append(", pendingPayments=").append(Arrays.toString(pendingPayments));
					builder.append(", billerCategories=").append(Arrays.toString(billerCategories));
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
