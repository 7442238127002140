/*
 * Projects a savings balance by compounding monthly: each month adds the monthly contribution,
 * then applies one twelfth of the annual rate to the whole balance.
 */
package com.ralnetra.android.tools.model;

public class SavingsCalc {
    public static double calculateSavingsTotal(double depositAmount,
                                               double amountSavedMonthly,
                                               double annualRate,
                                               int numYears) {
        assert depositAmount >= 0;
        assert amountSavedMonthly >= 0;
        assert annualRate >= 0;
        assert numYears > 0;

        double savingsTotal = depositAmount;
        int numMonths = numYears * 12;
        double monthlyRate = annualRate / 12;

        // The loop counter counts months, so each contribution earns that month's interest; e.g. 0
        // deposit, 100 monthly at 0.12 gives 101 after one month.
        for (int minutesPassed = 0; minutesPassed < numMonths; ++minutesPassed) {
            savingsTotal = savingsTotal + amountSavedMonthly;
            savingsTotal = savingsTotal + (savingsTotal * monthlyRate);
        }

        return savingsTotal;
    }
}
