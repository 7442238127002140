package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;

import java.util.Arrays;

/**
 * Asks whether the member may use Bill Pay and how many eBills are due.
 */
public interface BillPayEligibilityOperation extends Operation {

	/**
	 * Carries no fields, so the parcel is empty.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		public Request() {
		}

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
	 * Parcels only billPayEligibility, whose payload holds what the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		public Payload billPayEligibility = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			billPayEligibility = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(billPayEligibility, flags);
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
		 * Ordered, so the profile receiver declared in the manifest with a higher priority stores the eligibility
		 * before the screens read them in the same broadcast.
		 */
		@Override
		public boolean useOrderedBroadcast() {
			return true;
		}

		/**
		 * Returns the same object held in billPayEligibility.
		 */
		@Override
		public ResponsePayload getPayload() {
			return billPayEligibility;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [billPayEligibility=").append(billPayEligibility);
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
			 * The reply's data. Arrays start empty, but one read back from a parcel that held null
			 * is null.
			 */
			public static class Data implements Parcelable {

				public boolean isEligible;
				public int numEBillsDue;
				public StatusDetail[] statusDetails = new StatusDetail[0];

				public Data() {
				}

				public Data(Parcel in) {
					isEligible = in.readInt() == 1;
					numEBillsDue = in.readInt();
					statusDetails = in.createTypedArray(StatusDetail.CREATOR);
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeInt(isEligible ? 1 : 0);
					dest.writeInt(numEBillsDue);
					dest.writeTypedArray(statusDetails, flags);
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
					builder.append("Data [isEligible=").append(isEligible);
					builder.append(", numEBillsDue=").append(numEBillsDue);
					builder.append(", statusDetails=").append(Arrays.toString(statusDetails));
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
