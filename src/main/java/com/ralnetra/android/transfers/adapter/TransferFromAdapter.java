package com.ralnetra.android.transfers.adapter;

import android.content.Context;

import com.ralnetra.android.banking.adapter.FlatAccountSummaryAdapter;
import com.ralnetra.android.model.Account;

/**
 * Adapter used for transfer from account selection.
 */
public class TransferFromAdapter extends FlatAccountSummaryAdapter {

    /**
     * Simple constructor for this adapter.
     *
     * @param context The context for the adapter.
     */
    public TransferFromAdapter(Context context) {
        super(context);
    }

    /**
     * For transfer-from selection, each row shows the balance and label that Account supplies for
     * that purpose.
     */
    @Override
    protected double getDisplayBalance(Account account) {
        return account.getTransferFromDisplayBalance();
    }

    @Override
    protected int getDisplayLabelResourceId(Account account) {
        return account.getTransferFromDisplayLabelResourceId();
    }

}
