package com.ralnetra.android.billpay.rest;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The order the payment calendar sorts pending payments in before grouping them by date.
 */
public class PaymentTest {

    @Test
    public void sortingOrdersByPaymentDateEarliestFirst() {
        // Amounts and ids run against the date order, and the dates cross a month and a year.
        Payment[] payments = { payment("2025-01-10", 1, "a"), payment("2024-12-31", 2, "b"),
                payment("2025-01-02", 3, "c"), payment("2024-12-31", 4, "d") };

        Arrays.sort(payments);

        String[] ids = new String[payments.length];
        for (int i = 0; i < payments.length; i++) {
            ids[i] = payments[i].transId;
        }
        assertArrayEquals(new String[] { "b", "d", "c", "a" }, ids);
    }

    private static Payment payment(String date, double amount, String transId) {
        Payment payment = new Payment();
        payment.paymentDate = date;
        payment.amount = amount;
        payment.transId = transId;
        return payment;
    }
}
