package com.ralnetra.android.banking.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries its label's string resource id. getTransType matches that label, not the
 * constant name.
 */
public enum TransactionType implements Parcelable {
    PendingDeposit(R.string.transaction_type_pending_deposit),
    InternalTransfer(R.string.transaction_type_internal_transfer),
    MemberTransfer(R.string.transaction_type_member_transfer),
    ACHTransfer(R.string.transaction_type_external_transfer),
    PendingPayment(R.string.transaction_type_pending_payment);

    private int resourceId;
    private static HashMap<Integer, TransactionType> transTypeMap;

    private TransactionType(int id) {
        this.resourceId = id;
    }

    /**
     * Looks up the transaction type whose localized label equals the given text.
     * 
     * @param context
     *            used to resolve the label resources
     * @param type
     *            the label text
     * @return the matching type, or null when there is none
     */
    public static TransactionType getTransType(Context context, String type) {
        // Null or empty text returns null without building the map. Matching goes through
        // context.getString, so the result follows the current locale's labels.
        if (!TextUtils.isEmpty(type)) {
            initMap();

            for (Map.Entry<Integer, TransactionType> entry : transTypeMap.entrySet()) {
                if (type.equals(context.getString(entry.getKey()))) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @return the string resource id
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Initialization of the map of the transaction types by resource id
     */
    @SuppressLint("UseSparseArrays")
    public static void initMap() {
        // Built once on first use; later calls do nothing.
        if (transTypeMap == null) {
            transTypeMap = new HashMap<Integer, TransactionType>();

            for (TransactionType transType : TransactionType.values()) {
                transTypeMap.put(transType.resourceId, transType);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels by constant name, so renaming a constant breaks reading parcels written with the
        // old name.
        dest.writeString(name());
    }

    public static final Parcelable.Creator<TransactionType> CREATOR = new Parcelable.Creator<TransactionType>() {
        public TransactionType createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            return Enum.valueOf(TransactionType.class, source.readString());
        }

        public TransactionType[] newArray(int size) {
            return new TransactionType[size];
        }
    };

}
