/*
 * Holds debit card state: fees for a new or a replacement card, a confirmation number, the
 * member's mailing address, the eligible accounts, the cards and status details. Every type here
 * is Parcelable, and each writeToParcel writes fields in exactly the order its Parcel constructor
 * reads them back, so adding or moving a field means changing both together. The nested
 * MemberAddress formats a name and a multi-line address for display, DebitCard describes one card
 * and its linked accounts, and CardStatus is parcelled by constant name. getModifiedAccounts
 * derives and caches a filtered subset of the eligible accounts.
 */
package com.ralnetra.android.cardmanagement.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.ProductGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebitCardData implements Parcelable {

	public double requestNewFee;
	public double replaceExistingFee;

	public String confirmationNumber;

	public MemberAddress memberAddress;
	/**
	 * The three arrays start empty rather than null, so toString and the account filter work on a
	 * freshly built instance; unparcelling replaces them with whatever was written.
	 */
	public Account[] eligibleAccounts = new Account[0];
	public DebitCard[] debitCards = new DebitCard[0];
	public StatusDetail[] statusDetails = new StatusDetail[0];

    /**
     * Filtered eligible accounts, filled lazily by getModifiedAccounts; the list is not written to
     * the Parcel, so an unparcelled copy starts with an empty list and rebuilds it on first call.
     */
    public List<Account> modified = new ArrayList<Account>();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match DebitCardData(Parcel): two fees, confirmation number, address,
		// then the three typed arrays; modified is left out.
		dest.writeDouble(requestNewFee);
        dest.writeDouble(replaceExistingFee);
        dest.writeString(confirmationNumber);
        dest.writeParcelable(memberAddress, flags);
		dest.writeTypedArray(eligibleAccounts, flags);
		dest.writeTypedArray(debitCards, flags);
		dest.writeTypedArray(statusDetails, flags);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Arrays.toString expands each array element by element, and super.toString adds Object's
		// class name and hash code.
		builder.append("DebitCardData [requestNewFee=").append(requestNewFee)
				.append(", replaceExistingFee=").append(replaceExistingFee)
				.append(", confirmationNumber=").append(confirmationNumber)
				.append(", memberAddress=").append(memberAddress)
				.append(", eligibleAccounts=")
				.append(Arrays.toString(eligibleAccounts))
				.append(", debitCards=").append(Arrays.toString(debitCards))
				.append(", statusDetails=")
				.append(Arrays.toString(statusDetails)).append(", toString()=")
				.append(super.toString()).append("]");
		return builder.toString();
	}

    /**
     * Returns the cached list when it already has entries; otherwise it adds every eligible
     * account whose product group is SH or OS and that is newCardEligible. For example, with an
     * eligible SH account, an OS account that is not eligible and an eligible account of another
     * group, only the first is kept. Once the list is non-empty it is not recomputed if
     * eligibleAccounts later changes, and when nothing matches the scan repeats on each call. The
     * returned list is the field itself, so callers that change it change the cache.
     */
    public List<Account> getModifiedAccounts(){

    	if(modified == null || modified.size() == 0) {
	        for(Account a: eligibleAccounts) {
	            if((a.productGroup == ProductGroup.SH || a.productGroup == ProductGroup.OS)
	              && a.newCardEligible){
	                modified.add(a);
	            }
	        }
        }

        return modified;
    }
	
    public DebitCardData(){
        
    }
	/**
	 * Reads fields in the order writeToParcel wrote them; the field initializers have already run,
	 * so modified is an empty list here.
	 */
	public DebitCardData(Parcel in) {
        this.requestNewFee = in.readDouble();
        this.replaceExistingFee = in.readDouble();
        this.confirmationNumber = in.readString();
        // The class loader lets readParcelable find the CREATOR of MemberAddress.
        this.memberAddress = in.readParcelable(MemberAddress.class.getClassLoader());
        // Each typed array is rebuilt through its element type's CREATOR.
        this.eligibleAccounts = in.createTypedArray(Account.CREATOR);
        this.debitCards = in.createTypedArray(DebitCard.CREATOR);
		this.statusDetails = in.createTypedArray(StatusDetail.CREATOR);
    }

	public static final Parcelable.Creator<DebitCardData> CREATOR = new Parcelable.Creator<DebitCardData>() {
		@Override
		public DebitCardData createFromParcel(Parcel source) {
			return new DebitCardData(source);
		}

		@Override
		public DebitCardData[] newArray(int size) {
			return new DebitCardData[size];
		}
	};

	/**
	 * Member name and mailing address, plus an expediteEligible flag that defaults to false.
	 */
	public static class MemberAddress implements Parcelable {
		public String firstName;
		public String lastName;
		public String middleInitial;

		public String address1;
		public String address2;
		public String address3;

		public String city;
		public String state;
		public String zipCode;

		public boolean expediteEligible = false;

        public MemberAddress(){
            
        }
		/**
		 * Starts with address1, adds address2 and address3 on their own lines when present, then
		 * one last line built from city, state and zip. The comma after city is added only if a
		 * state or zip follows it.
		 */
		public String getFormattedAddress() {
			StringBuilder address = new StringBuilder();
			address.append(address1);
			if (address2 != null) {
				address.append("\n").append(address2);
			}
			if (address3 != null) {
				address.append("\n").append(address3);
			}
			// Example: city Springfield, state IL, zip 62701 gives Springfield, IL 62701; with no
			// zip the line ends in IL plus a trailing space, and with only a zip it is just the
			// zip.
			if (city != null || state != null || zipCode != null) {
				address.append("\n");
				if (city != null) {
					address.append(city);
					if (state != null || zipCode != null) {
						address.append(", ");
					}
				}
				if (state != null) {
					address.append(state).append(" ");
				}
				if (zipCode != null) {
					address.append(zipCode);
				}
			}

			return address.toString();
		}

		public String getFormattedName() {
			StringBuilder name = new StringBuilder();
			// First and last name are joined by a space, with the middle initial between them only
			// when it is set.
			if (middleInitial != null) {
				name.append(firstName).append(" ").append(middleInitial)
						.append(" ").append(lastName);
			} else {
				name.append(firstName).append(" ").append(lastName);
			}

			return name.toString();
		}

        public MemberAddress(Parcel in){
            this.firstName = in.readString();
            this.lastName = in.readString();
            this.middleInitial = in.readString();
            this.address1 = in.readString();
            this.address2 = in.readString();
            this.address3 = in.readString();
            this.city = in.readString();
            this.state = in.readString();
            this.zipCode = in.readString();
			// Booleans travel as int 1 or 0; any value other than 1 reads back as false.
			this.expediteEligible = (in.readInt() == 1);
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order must match MemberAddress(Parcel): nine strings from firstName to zipCode, then
			// the expedite flag.
			dest.writeString(firstName);
			dest.writeString(lastName);
            dest.writeString(middleInitial);
            dest.writeString(address1);
            dest.writeString(address2);
            dest.writeString(address3);
            dest.writeString(city);
            dest.writeString(state);
            dest.writeString(zipCode);
            dest.writeInt(expediteEligible?1:0);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("MemberAddress [firstName=").append(firstName)
					.append(", lastName=").append(lastName)
					.append(", middleInitial=").append(middleInitial)
					.append(", address1=").append(address1)
					.append(", address2=").append(address2)
					.append(", address3=").append(address3).append(", city=")
					.append(city).append(", state=").append(state)
					.append(", zipCode=").append(zipCode)
					.append(", expediteEligible=").append(expediteEligible)
					.append(", toString()=").append(super.toString())
					.append("]");
			return builder.toString();
		}

		public static final Parcelable.Creator<MemberAddress> CREATOR = new Parcelable.Creator<MemberAddress>() {
			@Override
			public MemberAddress createFromParcel(Parcel source) {
				return new MemberAddress(source);
			}

			@Override
			public MemberAddress[] newArray(int size) {
				return new MemberAddress[size];
			}
		};
	}

	/**
	 * One debit card: identifiers, holder and expiry, status, flags for issue, PIN and allowed
	 * actions, and the accounts linked to it.
	 */
	public static class DebitCard implements Parcelable {
		public String cardId;
		public String cardNumber;
		public String productName;
		public String cardHolderName;
		public String expDate;
		public CardStatus cardStatus;
		public boolean miniCardIssued = false;
		public boolean reissued = false;
		public boolean pinOrdered = false;
		public boolean selfPIN = false;
		public String selfPINDt;
		public boolean allowPINUpdate = false;
		public boolean allowActivation = false;
		public boolean allowReplace = false;

		public Account[] linkedAccount;

        public DebitCard(){

        }

        /**
         * Mirrors writeToParcel field by field; the seven booleans are read as ints where 1 means
         * true.
         */
        public DebitCard(Parcel in){
            this.cardId = in.readString();
            this.cardNumber = in.readString();
            this.productName = in.readString();
            this.cardHolderName = in.readString();
            this.expDate = in.readString();
            // cardStatus goes through writeParcelable, so the reader needs the CardStatus class
            // loader to locate its CREATOR.
            this.cardStatus = in.readParcelable(CardStatus.class.getClassLoader());
            this.miniCardIssued = (in.readInt() == 1);
            this.reissued = (in.readInt() == 1);
            this.pinOrdered = (in.readInt() == 1);
            this.selfPIN = (in.readInt() == 1);
            this.selfPINDt = in.readString();
            this.allowPINUpdate = (in.readInt() == 1);
            this.allowActivation = (in.readInt() == 1);
            this.allowReplace = (in.readInt() == 1);
            this.linkedAccount = in.createTypedArray(Account.CREATOR);
        }

		/**
		 * Joins product name and card number with a dash, for example Checking - 1234 from
		 * productName Checking and cardNumber 1234.
		 */
		public String getDisplayName() {
			return productName + " - " + cardNumber;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Order must match DebitCard(Parcel), ending with the linked accounts array.
			dest.writeString(cardId);
			dest.writeString(cardNumber);
            dest.writeString(productName);
            dest.writeString(cardHolderName);
            dest.writeString(expDate);
            dest.writeParcelable(cardStatus, flags);
            dest.writeInt(miniCardIssued?1:0);
            dest.writeInt(reissued?1:0);
            dest.writeInt(pinOrdered?1:0);
            dest.writeInt(selfPIN?1:0);
            dest.writeString(selfPINDt);
            dest.writeInt(allowPINUpdate?1:0);
            dest.writeInt(allowActivation?1:0);
            dest.writeInt(allowReplace?1:0);
            dest.writeTypedArray(linkedAccount, flags);
		}

		/**
		 * Card lifecycle status, parcelled by constant name as CardFragment is; the constants are
		 * lower case and valueOf matches them case-sensitively.
		 */
		public enum CardStatus implements Parcelable {
			ordered, issued, activated, suspended;

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(name());
			}

			public static final Parcelable.Creator<CardStatus> CREATOR = new Parcelable.Creator<CardStatus>() {
				@Override
				public CardStatus createFromParcel(Parcel source) {
					return valueOf(source.readString());
				}

				@Override
				public CardStatus[] newArray(int size) {
					return new CardStatus[size];
				}
			};
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("DebitCard [cardId=").append(cardId)
					.append(", cardNumber=").append(cardNumber)
					.append(", productName=").append(productName)
					.append(", cardHolderName=").append(cardHolderName)
					.append(", expDate=").append(expDate)
					.append(", cardStatus=").append(cardStatus)
					.append(", miniCardIssued=").append(miniCardIssued)
					.append(", reissued=").append(reissued)
					.append(", pinOrdered=").append(pinOrdered)
					.append(", selfPIN=").append(selfPIN)
					.append(", selfPINDt=").append(selfPINDt)
					.append(", allowPINUpdate=").append(allowPINUpdate)
					.append(", allowActivation=").append(allowActivation)
					.append(", allowReplace=").append(allowReplace)
					.append(", linkedAccount=")
					.append(Arrays.toString(linkedAccount))
					.append(", toString()=").append(super.toString())
					.append("]");
			return builder.toString();
		}

		public static final Parcelable.Creator<DebitCard> CREATOR = new Parcelable.Creator<DebitCard>() {
			@Override
			public DebitCard createFromParcel(Parcel source) {
				return new DebitCard(source);
			}

			@Override
			public DebitCard[] newArray(int size) {
				return new DebitCard[size];
			}
		};

	}
}
