/*
 * Holds one bank account's id, number, names, two flags and balance, and carries it between
 * Android components as a Parcel. writeToParcel writes seven values, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order. Equality and hashing use only
 * accountId, so two instances with the same id but different balances are equal and share a hash
 * bucket. The display helpers prefer the nickname over the account name.
 */
package com.ralnetra.android.billpay.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BankAccount implements Parcelable {

	public BankAccount() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value. Booleans arrive as ints, and only 1 counts as true.
	 */
	public BankAccount(Parcel source) {
		accountId = source.readString();
		accountNum = source.readString();
		accountName = source.readString();
		accountNickname = source.readString();
		isConfirmed = (source.readInt() == 1) ? true : false;
		preferredAccount = (source.readInt() == 1) ? true : false;
		accountBalance = source.readDouble();
	}

	public String accountId;

	public String accountNum;

	public String accountName;

	public String accountNickname;

	public boolean isConfirmed;

	public boolean preferredAccount;

	public double accountBalance = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountId);
		dest.writeString(accountNum);
		dest.writeString(accountName);
		dest.writeString(accountNickname);
		// Booleans are stored as ints, with true as 1 and false as 0, to match the == 1 test on
		// read.
		dest.writeInt((isConfirmed) ? 1 : 0);
		dest.writeInt((preferredAccount) ? 1 : 0);
		dest.writeDouble(accountBalance);
	}

	public static final Parcelable.Creator<BankAccount> CREATOR = new Parcelable.Creator<BankAccount>() {
		@Override
		public BankAccount createFromParcel(Parcel source) {
			return new BankAccount(source);
		}

		@Override
		public BankAccount[] newArray(int size) {
			return new BankAccount[size];
		}
	};

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only accountId feeds the hash, which keeps it consistent with equals; a null id hashes
		// to 31 (31 * 1 + 0).
		result = prime * result + ((accountId == null) ? 0 : accountId.hashCode());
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
		BankAccount other = (BankAccount) obj;
		// Two null ids count as equal.
		if (accountId == null) {
			if (other.accountId != null)
				return false;
		} else if (!accountId.equals(other.accountId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BankAccount [accountId=");
		builder.append(accountId);
		builder.append(", accountNum=");
		builder.append(accountNum);
		builder.append(", accountName=");
		builder.append(accountName);
		builder.append(", accountNickname=");
		builder.append(accountNickname);
		builder.append(", isConfirmed=");
		builder.append(isConfirmed);
		builder.append(", preferredAccount=");
		builder.append(preferredAccount);
		builder.append(", accountBalance=");
		builder.append(accountBalance);
		builder.append("]");
		return builder.toString();
	}

	public String getDisplayName() {
		// TextUtils.isEmpty treats both null and "" as empty, so a nickname of "" with a name of
		// "Checking" gives "Checking".
		return !TextUtils.isEmpty(accountNickname) ? accountNickname : accountName;
	}

	public String getDisplayNameWithAccountNumber() {
		// For example, name "Checking" and number "1234" give "Checking - 1234".
		return getDisplayName() + " - " + accountNum;
	}
}
