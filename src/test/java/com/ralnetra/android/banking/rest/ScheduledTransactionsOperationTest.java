/*
 * Checks how a ScheduledTransaction turns its amtType and transAmtType into a signed amount and a
 * display colour, building each transaction directly with no service call.
 */
package com.ralnetra.android.banking.rest;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sign and colour of a scheduled transaction's amount.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledTransactionsOperationTest {

    @Test
    public void amountTypeGivesSignAndColour() {
        // Colours are compared as resolved ints from the application's resources, so the checks
        // hold whatever values the black and green resources have.
        Context context = RuntimeEnvironment.getApplication();
        int black = context.getResources().getColor(R.color.black);
        int green = context.getResources().getColor(R.color.nfcu_green);

        // The sign comes from amtType whatever the sign the service sent.
        assertEquals(-25.0, transaction(25.0, AmountType.Debit, TransAmountType.F).getAmount(), 0);
        // A delta of 0 demands exact equality.
        assertEquals(25.0, transaction(-25.0, AmountType.Credit, TransAmountType.F).getAmount(), 0);

        // A credit is green unless it pays the minimum or the statement balance.
        assertEquals(green, transaction(25.0, AmountType.Credit, TransAmountType.F).getColor(context));
        assertEquals(black, transaction(25.0, AmountType.Debit, TransAmountType.F).getColor(context));
        assertEquals(black, transaction(25.0, AmountType.Credit, TransAmountType.M).getColor(context));
        assertEquals(black, transaction(25.0, AmountType.Credit, TransAmountType.S).getColor(context));
    }

    /**
     * Sets the three fields straight on a new instance, and every other field keeps its Java
     * default.
     */
    private static ScheduledTransaction transaction(double amount, AmountType amtType,
            TransAmountType transAmtType) {
        ScheduledTransaction transaction = new ScheduledTransaction();
        transaction.transAmt = amount;
        transaction.amtType = amtType;
        transaction.transAmtType = transAmtType;
        return transaction;
    }
}
