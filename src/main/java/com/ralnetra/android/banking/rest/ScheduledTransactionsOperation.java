/*
 * Defines the request and response messages for an operation that fetches scheduled transactions,
 * all Parcelable so they can be carried through an Android Parcel. Request holds no data of its
 * own; it names Response as its result class and always supplies the same query suffix. Response
 * wraps a Payload, which wraps a Data holding a flat array of scheduled transactions and an array
 * of accounts that each hold their own transactions. Every type writes its fields in one order in
 * writeToParcel and reads them back in that same order in its Parcel constructor, so the two must
 * be edited together. ScheduledTransaction also derives display values: an account label that
 * prefers the nickname, an amount signed by its debit or credit type, and a text color.
 */
package com.ralnetra.android.banking.rest;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.R;
import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Provides access to the Scheduled Transactions Operation.
 */
public interface ScheduledTransactionsOperation extends Operation {

    /**
     * Request has no fields, so a parceled Request comes back as an empty instance equal in
     * content to a new one.
     */
    public static class Request extends OperationRequest implements Parcelable {

        public Request() {

        }

        /**
         * Zero tells Android the parceled content holds no special objects such as file
         * descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written because there is no state; if a field is added here, the Parcel
         * constructor below must read it back in the same position.
         */
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Android finds this static CREATOR by name when unparceling a Request; it delegates to
         * the Parcel constructor.
         */
        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        public Request(Parcel in) {
        }

        /**
         * Links this request to Response, the class that carries its result.
         */
        @Override
        public Class<? extends OperationResponse> getResponseType() {
            return Response.class;
        }

        @Override
        public int getHttpMethod() {
            return 0;
        }

        /**
         * The suffix is constant because the request carries no values that could vary it.
         */
        @Override
        public String getUrlExtras() {
            return "?ach=y";
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Includes the superclass text so any state kept in OperationRequest appears in logs.
            builder.append("Request [toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

    }

    /**
     * Response is the outer wrapper; its only content is the Payload, and getPayload exposes it
     * under the generic ResponsePayload type.
     */
    public static class Response extends OperationResponse implements Parcelable {

        /**
         * Starting with an empty Payload means a Response built with the no-argument constructor
         * never returns null from getPayload; one rebuilt from a Parcel can, if a null payload was
         * written.
         */
        public Payload scheduledTransactions = new Payload();

        public Response() {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the payload's class name ahead of its content, which is why
            // the constructor needs a class loader to read it back.
            dest.writeParcelable(scheduledTransactions, flags);
        }

        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        public Response(Parcel in) {
            // The Payload class loader lets the Parcel resolve the class name written above,
            // including when the parcel crosses process boundaries.
            scheduledTransactions = in.readParcelable(Payload.class.getClassLoader());
        }

        @Override
        public ResponsePayload getPayload() {
            return scheduledTransactions;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Response [scheduledTransactions=").append(scheduledTransactions).append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }

        /**
         * Payload layers its own data field on top of whatever ResponsePayload parcels, so the
         * base state always comes first in the parcel.
         */
        public static class Payload extends ResponsePayload implements Parcelable {

            public Data data = new Data();

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Base-class state is written before data; the Parcel constructor calls super(in)
                // first for the same reason, and swapping either order would misread every field.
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

            public Payload() {
            };

            public Payload(Parcel in) {
                // Must run before reading data, because the superclass fields sit ahead of data in
                // the parcel.
                super(in);
                data = in.readParcelable(Data.class.getClassLoader());
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("Payload [data=").append(data).append(", toString()=").append(super.toString()).append("]");
                return builder.toString();
            }

            /**
             * Data's arrays start as null, not empty; writeTypedArray writes a null marker for
             * them and createTypedArray turns it back into null, so readers of a restored Data
             * must allow for null arrays.
             */
            public static class Data implements Parcelable {

                public ScheduledTransaction[] transactions;
                public TransactionAccount[] accounts;

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    // Transactions go first and accounts second, matching the read order in the
                    // Parcel constructor.
                    dest.writeTypedArray(transactions, flags);
                    dest.writeTypedArray(accounts, flags);
                }

                public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
                    public Data createFromParcel(Parcel in) {
                        return new Data(in);
                    }

                    public Data[] newArray(int size) {
                        return new Data[size];
                    }
                };

                public Data() {
                }

                public Data(Parcel in) {
                    // The element CREATOR builds each entry directly, so no class loader is needed
                    // for these fixed element types.
                    transactions = in.createTypedArray(ScheduledTransaction.CREATOR);
                    accounts = in.createTypedArray(TransactionAccount.CREATOR);
                }

                @Override
                public String toString() {
                    StringBuilder builder = new StringBuilder();
                    // Arrays.toString prints "null" for a null array, so logging a fresh Data does
                    // not throw.
                    builder.append("Data [transactions=").append(Arrays.toString(transactions)).append(", accounts=").append(Arrays.toString(accounts))
                            .append(", toString()=").append(super.toString()).append("]");
                    return builder.toString();
                }

                /**
                 * One scheduled transaction, with separate from-account and to-account fields for
                 * transfers and a single set of account fields used when only one account applies.
                 */
                public static class ScheduledTransaction implements Parcelable {

                    public TransactionType transType;
                    public String transDate;
                    public TransactionStatus transStatus;
                    /**
                     * Defaults to false so an object built without data reads as non-recurring.
                     */
                    public boolean transRecurring = false;
                    public String transId;
                    public String eBillId;
                    /**
                     * The amount is a boxed Double; writeToParcel and getAmount both unbox it, so
                     * it must be non-null before either is called or a NullPointerException is
                     * thrown.
                     */
                    public Double transAmt;
                    public TransAmountType transAmtType;
                    public AmountType amtType;
                    public String transDesc;
                    public String fromAccountId;
                    public String fromAccountNumber;
                    public String fromAccountName;
                    public String fromNickname;
                    public String fromProductGroup;
                    public String toAccountId;
                    public String toAccountName;
                    public String toNickname;
                    public String toAccountNumber;
                    public String toProductGroup;
                    public String accountNumber;
                    public String accountId;
                    public String accountName;
                    public String nickname;
                    public String productGroup;

                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * Every field is written in a fixed sequence that the Parcel constructor
                     * mirrors line for line; inserting, removing or reordering a field here
                     * without the same change there shifts all later values.
                     */
                    public void writeToParcel(Parcel dest, int flags) {
                        // For transType, TransactionType writes its constant name and reads it
                        // back with Enum.valueOf, so renaming a constant makes older parcels
                        // unreadable.
                        dest.writeParcelable(transType, flags);
                        dest.writeString(transDate);
                        dest.writeParcelable(transStatus, flags);
                        // The boolean travels as 1 or 0; on reading, only 1 counts as true.
                        dest.writeInt(transRecurring ? 1 : 0);
                        dest.writeString(transId);
                        dest.writeString(eBillId);
                        dest.writeDouble(transAmt);
                        dest.writeParcelable(transAmtType, flags);
                        dest.writeParcelable(amtType, flags);
                        dest.writeString(transDesc);
                        dest.writeString(fromAccountId);
                        dest.writeString(fromAccountNumber);
                        dest.writeString(fromAccountName);
                        dest.writeString(fromNickname);
                        dest.writeString(fromProductGroup);
                        dest.writeString(toAccountId);
                        // The to-account fields are written as id, name, nickname, number, unlike
                        // the from-account order of id, number, name, nickname; what matters is
                        // that the constructor reads them in this same sequence.
                        dest.writeString(toAccountName);
                        dest.writeString(toNickname);
                        dest.writeString(toAccountNumber);
                        dest.writeString(toProductGroup);
                        dest.writeString(accountNumber);
                        dest.writeString(accountId);
                        dest.writeString(accountName);
                        dest.writeString(nickname);
                        dest.writeString(productGroup);
                    }

                    public static final Parcelable.Creator<ScheduledTransaction> CREATOR = new Parcelable.Creator<ScheduledTransaction>() {
                        public ScheduledTransaction createFromParcel(Parcel in) {
                            return new ScheduledTransaction(in);
                        }

                        public ScheduledTransaction[] newArray(int size) {
                            return new ScheduledTransaction[size];
                        }
                    };

                    public ScheduledTransaction() {
                    }

                    public ScheduledTransaction(Parcel in) {
                        // Each enum field is read with its own type's class loader so the Parcel
                        // can rebuild the written class.
                        transType = in.readParcelable(TransactionType.class.getClassLoader());
                        transDate = in.readString();
                        transStatus = in.readParcelable(TransactionStatus.class.getClassLoader());
                        transRecurring = (in.readInt() == 1);
                        transId = in.readString();
                        eBillId = in.readString();
                        // readDouble returns a primitive that is boxed into transAmt, so a
                        // restored transaction always has a non-null amount.
                        transAmt = in.readDouble();
                        transAmtType = in.readParcelable(TransAmountType.class.getClassLoader());
                        amtType = in.readParcelable(AmountType.class.getClassLoader());
                        transDesc = in.readString();
                        fromAccountId = in.readString();
                        fromAccountNumber = in.readString();
                        fromAccountName = in.readString();
                        fromNickname = in.readString();
                        fromProductGroup = in.readString();
                        toAccountId = in.readString();
                        toAccountName = in.readString();
                        toNickname = in.readString();
                        toAccountNumber = in.readString();
                        toProductGroup = in.readString();
                        accountNumber = in.readString();
                        accountId = in.readString();
                        accountName = in.readString();
                        nickname = in.readString();
                        productGroup = in.readString();
                    }

                    @Override
                    public String toString() {
                        StringBuilder builder = new StringBuilder();
                        builder.append("ScheduledTransaction [transType=").append(transType).append(", transDate=").append(transDate)
                                .append(", transStatus=").append(transStatus).append(", transRecurring=").append(transRecurring).append(", transId=")
                                .append(transId).append(", eBillId=").append(eBillId).append(", transAmt=").append(transAmt).append(", transAmtType=")
                                .append(transAmtType).append(", amtType=").append(amtType).append(", transDesc=").append(transDesc)
                                .append(", fromAccountId=").append(fromAccountId).append(", fromAccountNumber=").append(fromAccountNumber)
                                .append(", fromAccountName=").append(fromAccountName).append(", fromNickname=").append(fromNickname)
                                .append(", fromProductGroup=").append(fromProductGroup).append(", toAccountId=").append(toAccountId)
                                .append(", toAccountName=").append(toAccountName).append(", toNickname=").append(toNickname)
                                .append(", toAccountNumber=").append(toAccountNumber).append(", toProductGroup=").append(toProductGroup)
                                .append(", accountNumber=").append(accountNumber).append(", accountId=").append(accountId).append(", accountName=")
                                .append(accountName).append(", nickname=").append(nickname).append(", productGroup=").append(productGroup)
                                .append(", toString()=").append(super.toString()).append("]");
                        return builder.toString();
                    }

                    /**
                     * This method return the proper From Account Name Used only
                     * for Transfers or Deposits calendar dates without have
                     * name for transaction check for the nick name and if exist
                     * then set with the nickName.
                     * 
                     * @return string of account name or nickName
                     */
                    public String getFromAccountName() {
                        // A nickname that is null or empty falls back to the account name; for
                        // example an empty fromNickname with fromAccountName "Checking" returns
                        // "Checking", and if both are null the result is null.
                        return TextUtils.isEmpty(fromNickname) ? fromAccountName : fromNickname;
                    }

                    /**
                     * This method return the proper To Account Name Used only
                     * for Transfers or Deposits calendar dates without have
                     * name for transaction check for the nick name and if exist
                     * then set with the nickName.
                     * 
                     * @return string of account name or nickName
                     */
                    public String getToAccountName() {
                        // Same rule as getFromAccountName applied to the to-account: the nickname
                        // wins only when it has text.
                        return TextUtils.isEmpty(toNickname) ? toAccountName : toNickname;
                    }

                    /**
                     * This method return the proper Account Name Used only for
                     * pending payments calendar dates without have name for
                     * transaction check for the nick name and if exist then set
                     * with the nickName.
                     * 
                     * @return string of account name or nickName
                     */
                    public String getAccountName() {
                        // Same nickname-first rule for the single-account fields used when there
                        // is no separate from and to account.
                        return TextUtils.isEmpty(nickname) ? accountName : nickname;
                    }

                    /**
                     * when the amount type is debit set the amount with minus
                     * sign -
                     * 
                     * @return amount
                     */
                    public double getAmount() {
                        // The stored sign is dropped with Math.abs and replaced by the type: 25.0
                        // or -25.0 with Debit gives -25.0, while Credit, any other type or a null
                        // amtType gives 25.0.
                        return amtType == AmountType.Debit ? -(Math.abs(transAmt)) : Math.abs(transAmt);
                    }

                    /**
                     * This method returns the color for transactions
                     * 
                     * @param context
                     *            of the application to get resources
                     * @return int color
                     */
                    public int getColor(Context context) {
                        // Colors are looked up on each call from the given context's resources;
                        // black is both the fallback and the color for the two special amount
                        // types.
                        int colorNegativeAmount = context.getResources().getColor(R.color.black);
                        int colorPositiveAmount = context.getResources().getColor(R.color.nfcu_green);
                        int defaultColor = colorNegativeAmount;

                        // Types M and S always get the black color whatever amtType says; only
                        // other or null transAmtType values look at amtType, so M with Credit is
                        // black while a null transAmtType with Credit is green.
                        if (transAmtType == TransAmountType.M) {
                            defaultColor = colorNegativeAmount;
                        } else if (transAmtType == TransAmountType.S) {
                            defaultColor = colorNegativeAmount;
                        } else {
                            // Any amtType other than Credit, including null, falls to black.
                            defaultColor = amtType == AmountType.Credit ? colorPositiveAmount : colorNegativeAmount;
                        }
                        return defaultColor;
                    }

                }

                /**
                 * Groups scheduled transactions under a detailAccountId, reusing the same
                 * ScheduledTransaction type and its parcel format for each entry.
                 */
                public static class TransactionAccount implements Parcelable {

                    public String detailAccountId;
                    public ScheduledTransaction[] transactions;

                    public int describeContents() {
                        return 0;
                    }

                    public void writeToParcel(Parcel dest, int flags) {
                        // The id is written before the array, and the Parcel constructor reads
                        // them in that order.
                        dest.writeString(detailAccountId);
                        dest.writeTypedArray(transactions, flags);
                    }

                    public static final Parcelable.Creator<TransactionAccount> CREATOR = new Parcelable.Creator<TransactionAccount>() {
                        public TransactionAccount createFromParcel(Parcel in) {
                            return new TransactionAccount(in);
                        }

                        public TransactionAccount[] newArray(int size) {
                            return new TransactionAccount[size];
                        }
                    };

                    public TransactionAccount() {
                    }

                    public TransactionAccount(Parcel in) {
                        detailAccountId = in.readString();
                        // A null transactions array written above comes back as null, not as an
                        // empty array.
                        transactions = in.createTypedArray(ScheduledTransaction.CREATOR);
                    }

                    @Override
                    public String toString() {
                        StringBuilder builder = new StringBuilder();
                        builder.append("TransactionAccounts [detailAccountId=").append(detailAccountId).append(", transactions=")
                                .append(Arrays.toString(transactions)).append(", toString()=").append(super.toString()).append("]");
                        return builder.toString();
                    }

                }

            }
        }
    }

}
