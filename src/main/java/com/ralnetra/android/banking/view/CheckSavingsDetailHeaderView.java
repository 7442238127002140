/*
 * Header view for checking and savings accounts that fills its views using only the base class's
 * default population.
 */
package com.ralnetra.android.banking.view;

import android.support.v4.app.FragmentActivity;

import com.ralnetra.android.model.Account;

/**
 * Checking & Savings account detail header view.
 */
public class CheckSavingsDetailHeaderView extends AccountDetailHeaderBaseView {

    public CheckSavingsDetailHeaderView(FragmentActivity context) {
        super(context);
    }

    @Override
    public void populate(Account data) {
        populateDefault(data);
    }

}
