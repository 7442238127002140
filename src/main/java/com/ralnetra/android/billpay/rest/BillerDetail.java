/*
 * Describes one biller: its identity, account number, payment scheduling values, contact data and
 * a nested address. It carries all of this across Android components as a Parcel. The nested
 * BillerAddress parcels its own six strings and is written inside the biller through
 * writeParcelable. Equality, hashing and natural ordering all go by billerId, and getValue gives
 * the alphabet indexer the name-plus-account label. The display helpers choose between nickname
 * and name, and add the account number only when one is set.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.common.adapter.AlphabetIndexer;

public class BillerDetail implements Parcelable, AlphabetIndexer.AlphabetIndexable, Comparable<BillerDetail>{
	
	/**
	 * Parcels six address strings in declaration order; the Parcel constructor and writeToParcel
	 * must keep the same sequence.
	 */
	public static class BillerAddress implements Parcelable {
		
		public String address1;
		public String address2;
		public String city;
		public String state;
		public String zipCode;
		public String zipCodeExt;
		
		public BillerAddress() {
			
		}
		
		public BillerAddress(Parcel source) {
			address1 = source.readString();
			address2 = source.readString();
			city = source.readString();
			state = source.readString();
			zipCode = source.readString();
			zipCodeExt = source.readString();
		}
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
			dest.writeString(address1);
			dest.writeString(address2);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zipCode);
			dest.writeString(zipCodeExt);
		}

		public static final Parcelable.Creator<BillerAddress> CREATOR = new Parcelable.Creator<BillerAddress>() {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerAddress createFromParcel(Parcel source) {
				return new BillerAddress(source);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public BillerAddress[] newArray(int size) {
				return new BillerAddress[size];
			}
		};

	}
	
	public BillerDetail() {
		
	}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them, including confirmBillerAcctNum in
	 * sixth place; reordering either side misaligns every later read. Flags arrive as ints, and
	 * only 1 means true.
	 */
	public BillerDetail(Parcel source) {
		isEBiller = (source.readInt() == 1) ? true : false;
		billerId = source.readString();
		billerName = source.readString();
		billerNickname = source.readString();
		billerAcctNum = source.readString();
		confirmBillerAcctNum = source.readString();
		isAutomatic = (source.readInt() == 1) ? true : false;
		isRecurring = (source.readInt() == 1) ? true : false;
		earliestPaymentDate = source.readString();
		nextPaymentDate = source.readString();
		isPaper = (source.readInt() == 1) ? true : false;
		cutoffTime = source.readString();
		leadDays = source.readInt();
		phoneNumber = source.readString();
		category = source.readString();
		isAddressAvail = (source.readInt() == 1) ? true : false;
		// The BillerAddress class loader lets the Parcel find that class's CREATOR. A null address
		// written on the other side reads back as null, replacing the default empty address.
		address = source.readParcelable(BillerAddress.class.getClassLoader());
	}

	public boolean isEBiller = false;
	
	public String billerId;
	
	public String billerName;
	
	public String billerNickname;
	
	public String billerAcctNum;
	
	public boolean isAutomatic = false;
	
	public boolean isRecurring = false;
	
	public String earliestPaymentDate;
	
	public String nextPaymentDate;
	
	public boolean isPaper = false;
	
	public String cutoffTime;
	
	public int leadDays;
	
	public String phoneNumber;
	
	public String category;
	
	public boolean isAddressAvail;
	
	/**
	 * Starts as an empty address, not null, on instances built with the no-arg constructor.
	 */
	public BillerAddress address = new BillerAddress();
	
	/**
	 * transient affects only Java serialization; writeToParcel still writes this value, so it
	 * survives parceling.
	 */
	public transient String confirmBillerAcctNum;
	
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
		dest.writeInt((isEBiller) ? 1 : 0);
		dest.writeString(billerId);
		dest.writeString(billerName);
		dest.writeString(billerNickname);
		dest.writeString(billerAcctNum);
		dest.writeString(confirmBillerAcctNum);
		dest.writeInt((isAutomatic) ? 1 : 0);
		dest.writeInt((isRecurring) ? 1 : 0);
		dest.writeString(earliestPaymentDate);
		dest.writeString(nextPaymentDate);
		dest.writeInt((isPaper) ? 1 : 0);
		dest.writeString(cutoffTime);
		dest.writeInt(leadDays);
		dest.writeString(phoneNumber);
		dest.writeString(category);
		dest.writeInt((isAddressAvail) ? 1 : 0);
		// writeParcelable writes the class name, then calls BillerAddress.writeToParcel with the
		// same flags.
		dest.writeParcelable(address, flags);
	}

	/**
	 * Parcelable implementation
	 */
	public static final Parcelable.Creator<BillerDetail> CREATOR = new Parcelable.Creator<BillerDetail>() {
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public BillerDetail createFromParcel(Parcel source) {
			return new BillerDetail(source);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public BillerDetail[] newArray(int size) {
			return new BillerDetail[size];
		}
	};
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses billerId alone, to stay consistent with equals; a null id hashes to 31.
		result = prime * result + ((billerId == null) ? 0 : billerId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BillerDetail other = (BillerDetail) obj;
		if (billerId == null) {
			if (other.billerId != null)
				return false;
		} else if (!billerId.equals(other.billerId))
			return false;
		return true;
	}

	@Override
	public int compareTo(BillerDetail another) {
		// Orders by billerId with lexicographic String.compareTo, so "B10" sorts before "B9". Both
		// ids must be non-null.
		return this.billerId.compareTo(another.billerId);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BillerDetail [isEBiller=");
		builder.append(isEBiller);
		builder.append(", billerId=");
		builder.append(billerId);
		builder.append(", billerName=");
		builder.append(billerName);
		builder.append(", billerNickname=");
		builder.append(billerNickname);
		builder.append(", billerAcctNum=");
		builder.append(billerAcctNum);
		builder.append(", isAutomatic=");
		builder.append(isAutomatic);
		builder.append(", isRecurring=");
		builder.append(isRecurring);
		builder.append(", earliestPaymentDate=");
		builder.append(earliestPaymentDate);
		builder.append(", nextPaymentDate=");
		builder.append(nextPaymentDate);
		builder.append(", isPaper=");
		builder.append(isPaper);
		builder.append(", cutoffTime=");
		builder.append(cutoffTime);
		builder.append(", leadDays=");
		builder.append(leadDays);
		builder.append(", phoneNumber=");
		builder.append(phoneNumber);
		builder.append(", category=");
		builder.append(category);
		builder.append("]");
		return builder.toString();
	}

	public String getDisplayName() {
		// The nickname wins unless it is null or empty.
		return !TextUtils.isEmpty(billerNickname) ? billerNickname : billerName;
	}

	/**
	 * Always starts from billerName and ignores any nickname. Name "Power Co" with account "987"
	 * gives "Power Co - 987"; with no account it gives just "Power Co".
	 */
	public String getDisplayNameWithAccountNumber() {
		StringBuilder name = new StringBuilder();
		name.append(billerName);
		if(!TextUtils.isEmpty(billerAcctNum)) {
			name.append(" - ");
			name.append(billerAcctNum);
		}
		return name.toString();
	}
	
	/**
	 * Uses the same layout as getDisplayNameWithAccountNumber but starts from getDisplayName, so a
	 * set nickname replaces the biller name.
	 */
	public String getDisplayNickNameWithAccountNumber() {
		StringBuilder name = new StringBuilder();
		name.append(getDisplayName());
		if(!TextUtils.isEmpty(billerAcctNum)) {
			name.append(" - ");
			name.append(billerAcctNum);
		}
		return name.toString();
	}
	
	@Override
	public String getValue() {
		return getDisplayNameWithAccountNumber();
	}
}
