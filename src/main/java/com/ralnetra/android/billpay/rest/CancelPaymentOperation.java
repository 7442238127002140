/*
 * Defines the parcelable request and reply for cancelling a pending bill payment. The Request
 * carries the transaction id. The reply nests Response, Payload and Data, and Data holds a single
 * CrudBillsAndPayments object rather than arrays. Each level writes its fields in writeToParcel
 * and reads them back in its Parcel constructor in the same order, with Payload parceling its
 * parent's fields before data.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Cancels a pending bill payment.
 */
public interface CancelPaymentOperation extends Operation {

	/**
	 * Gson sends these fields as the JSON body. The parcel holds them in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String transId;

		public Request() {
		}

		public Request(Parcel in) {
			// Reads the one string that writeToParcel wrote. A null transId round-trips as null.
			transId = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(transId);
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
			// Names Response as the reply type for this request.
			return Response.class;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [transId=").append(transId);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only cancelPayment, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Empty Payload by default. After unparceling, it holds the written value, including null.
		 */
		public Payload cancelPayment = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			// The class loader lets readParcelable resolve Payload.CREATOR from the class name
			// stored in the parcel.
			cancelPayment = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(cancelPayment, flags);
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
		 * Returns the same object held in cancelPayment.
		 */
		@Override
		public ResponsePayload getPayload() {
			return cancelPayment;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [cancelPayment=").append(cancelPayment);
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
				// Read after super(in), matching the write order, so the parent's fields are
				// consumed first.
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
			 * The reply's data: the eBills and pending payments left after the cancel.
			 */
			public static class Data implements Parcelable {

				/**
				 * Starts as a new, empty CrudBillsAndPayments. Unparceling replaces it with the
				 * written value, which is null if null was written.
				 */
				public CrudBillsAndPayments billsAndPayments = new CrudBillsAndPayments();

				public Data() {
				}

				public Data(Parcel in) {
					// The CrudBillsAndPayments class loader lets readParcelable find that type's
					// CREATOR from the class name that writeParcelable stored.
					billsAndPayments = in.readParcelable(CrudBillsAndPayments.class.getClassLoader());
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeParcelable(billsAndPayments, flags);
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
					// Prints the nested object through its own toString, or null when it is
					// absent.
					builder.append("Data [billsAndPayments=").append(billsAndPayments);
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
