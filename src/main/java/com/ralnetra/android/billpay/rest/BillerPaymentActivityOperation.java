/*
 * Defines the request and response pair for a biller-scoped payment activity operation, built on
 * PaymentActivityOperation. The request adds a biller id and names the response class to decode
 * the reply into. Both types can travel as Parcels. The response adds no fields and leaves parcel
 * reading to its parent.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

public interface BillerPaymentActivityOperation extends PaymentActivityOperation {
	
	public static class Request extends PaymentActivityOperation.Request implements Parcelable {
		
		public Request () {
			
		}
		
		/**
		 * Reads back only billerId, the single value writeToParcel writes; fields inherited from
		 * the parent request are not restored here.
		 */
		public Request(Parcel source) {
			this.billerId = source.readString();
		}

		public String billerId;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(billerId);
		}
		
		
		public static final Creator<BillerPaymentActivityOperation.Request> CREATOR = new Creator<BillerPaymentActivityOperation.Request>() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerPaymentActivityOperation.Request createFromParcel(Parcel source) {
				return new BillerPaymentActivityOperation.Request(source);
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerPaymentActivityOperation.Request[] newArray(int size) {
				return new BillerPaymentActivityOperation.Request[size];
			}
		};
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Class<? extends Operation.OperationResponse> getResponseType() {
			// Tells the caller which class to build from the reply, here the Response subclass
			// declared below.
			return BillerPaymentActivityOperation.Response.class;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getHttpMethod() {
			return 1;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [billerId=");
			builder.append(billerId);
			builder.append(", toString()=");
			builder.append(super.toString());
			builder.append("]");
			return builder.toString();
		}
	}
	
	public static class Response extends PaymentActivityOperation.Response implements Parcelable {
		
		public Response() {
			
		}
		
		public Response(Parcel source) {
			// Hands all reading to the parent constructor; this class declares no fields and no
			// writeToParcel of its own.
			super(source);
		}

		/**
		 * CREATOR is declared again so that unparceling yields this subclass rather than the
		 * parent type.
		 */
		public static final Parcelable.Creator<BillerPaymentActivityOperation.Response> CREATOR = new Parcelable.Creator<BillerPaymentActivityOperation.Response>() {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerPaymentActivityOperation.Response createFromParcel(Parcel source) {
				return new BillerPaymentActivityOperation.Response(source);
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerPaymentActivityOperation.Response[] newArray(int size) {
				return new BillerPaymentActivityOperation.Response[size];
			}
		};
	}

}
