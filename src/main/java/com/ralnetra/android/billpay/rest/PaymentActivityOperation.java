/*
 * Fetches one page of the member's payment history. The caller sets Request.pgNumBack, and
 * getResponseType names the reply class. The Response's Payload holds a Data with that page's past
 * and pending Payment arrays and isLastPageBack. When isLastPageBack is false an older page
 * exists, so after reading page 2 the caller may ask for page 3. Each nested class is Parcelable
 * and reads its Parcel in the order it writes it.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Pages through the member's payment history: past and pending payments.
 */
public interface PaymentActivityOperation extends Operation {

	/**
	 * pgNumBack is the page to read, counted back from the latest, from 1. The parcel holds only
	 * pgNumBack; BillerPaymentActivityOperation.Request writes its own fields instead.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		/**
		 * The default constructor leaves 0 here; pages count from 1, so the latest page is
		 * requested with 1.
		 */
		public int pgNumBack;

		public Request() {
		}

		public Request(Parcel in) {
			pgNumBack = in.readInt();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// This one int is the whole parcel of this class, matching the single readInt in the
			// Parcel constructor.
			dest.writeInt(pgNumBack);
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
			// Resolves to PaymentActivityOperation.Response, so the reply to this Request is read
			// into this interface's own reply type.
			return Response.class;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [pgNumBack=").append(pgNumBack);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only paymentActivity, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Starts as an empty Payload, so getPayload gives a non-null value on a default-built
		 * Response; after unparcelling it holds whatever was written, null included.
		 */
		public Payload paymentActivity = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			paymentActivity = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(paymentActivity, flags);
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
		 * Returns the same object held in paymentActivity.
		 */
		@Override
		public ResponsePayload getPayload() {
			return paymentActivity;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [paymentActivity=").append(paymentActivity);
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
				// super(in) runs first because the parent's writeToParcel is called before data is
				// written; reading data first would take the parent's bytes as a Data.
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
			 * The reply's data. isLastPageBack is true when no older page exists.
			 */
			public static class Data implements Parcelable {

				/**
				 * Both arrays start empty, so a default Data can be iterated; a null array still
				 * round-trips as null through writeTypedArray and createTypedArray.
				 */
				public Payment[] pastPayments = new Payment[0];
				public Payment[] pendingPayments = new Payment[0];
				public boolean isLastPageBack;

				public Data() {
				}

				public Data(Parcel in) {
					// Each Payment is rebuilt through Payment.CREATOR, which reads its fields in
					// Payment's writeToParcel order; a null element comes back null.
					pastPayments = in.createTypedArray(Payment.CREATOR);
					pendingPayments = in.createTypedArray(Payment.CREATOR);
					// Booleans travel as ints, 1 for true and 0 for false; any other int reads as
					// false.
					isLastPageBack = in.readInt() == 1;
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeTypedArray(pastPayments, flags);
					dest.writeTypedArray(pendingPayments, flags);
					dest.writeInt(isLastPageBack ? 1 : 0);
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
					// Arrays.toString prints each Payment through its own toString, not the
					// array's identity hash.
					builder.append("Data [pastPayments=").append(Arrays.toString(pastPayments));
					builder.append(", pendingPayments=").append(Arrays.toString(pendingPayments));
					builder.append(", isLastPageBack=").append(isLastPageBack);
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
