/*
 * Defines the request and reply types for the biller-details call, each of which can be flattened
 * into an Android Parcel and rebuilt from it. A Request names the biller and, optionally, an
 * eBill, and getResponseType pairs it with Response. A Response wraps one Payload, which parcels
 * data after its parent's fields, and Data holds the biller detail and the eBill. Each Parcel
 * constructor must read exactly what its writeToParcel wrote, in the same order, because a Parcel
 * is a flat stream with no field names.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

/**
 * Reads one biller and, for an eBill payment, its eBill.
 */
public interface BillerDetailsOperation extends Operation {

	/**
	 * eBillId is set only for an eBill payment. The parcel holds the fields in declaration order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public String billerId;
		public String eBillId;

		public Request() {
		}

		/**
		 * Reads the two strings in the order writeToParcel writes them. Swapping either side would
		 * put the eBill id into billerId. A null written by writeString reads back as null.
		 */
		public Request(Parcel in) {
			billerId = in.readString();
			eBillId = in.readString();
		}

		/**
		 * Returns zero because the parcel holds no file descriptors.
		 */
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(billerId);
			dest.writeString(eBillId);
		}

		/**
		 * Android looks up this public static final field named CREATOR by reflection when
		 * unparceling a Request, so renaming it breaks reading.
		 */
		public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
			public Request createFromParcel(Parcel in) {
				return new Request(in);
			}

			public Request[] newArray(int size) {
				return new Request[size];
			}
		};

		/**
		 * Names Response as the reply type for this request.
		 */
		@Override
		public Class<? extends OperationResponse> getResponseType() {
			return Response.class;
		}

		@Override
		public String toString() {
			// Puts the parent's toString inside the brackets, for example Request [billerId=b1,
			// eBillId=null, toString()=...].
			StringBuilder builder = new StringBuilder();
			builder.append("Request [billerId=").append(billerId);
			builder.append(", eBillId=").append(eBillId);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}

	/**
	 * Parcels only billerDetails, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Starts as an empty Payload, so a newly built Response always has one. After unparceling,
		 * it holds whatever was written, which can be null.
		 */
		public Payload billerDetails = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			// readParcelable needs the Payload class loader to find Payload's CREATOR. It returns
			// null when a null payload was parceled.
			billerDetails = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// writeParcelable records the object's class name ahead of its fields, which is how
			// readParcelable knows to use Payload.CREATOR.
			dest.writeParcelable(billerDetails, flags);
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
		 * Returns the same object held in billerDetails.
		 */
		@Override
		public ResponsePayload getPayload() {
			return billerDetails;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [billerDetails=").append(billerDetails);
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
			 * The reply's data. Either object may be null.
			 */
			public static class Data implements Parcelable {

				public BillerDetail billerDetail;
				public Ebill eBill;

				public Data() {
				}

				public Data(Parcel in) {
					// Reads billerDetail and then eBill, matching writeToParcel. Each read returns
					// null when that field was null at write time, so a reply without an eBill
					// round-trips with eBill still null.
					billerDetail = in.readParcelable(BillerDetail.class.getClassLoader());
					eBill = in.readParcelable(Ebill.class.getClassLoader());
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeParcelable(billerDetail, flags);
					dest.writeParcelable(eBill, flags);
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
					builder.append("Data [billerDetail=").append(billerDetail);
					builder.append(", eBill=").append(eBill);
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
