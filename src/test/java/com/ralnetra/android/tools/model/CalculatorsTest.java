package com.ralnetra.android.tools.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The formulas behind the loan, mortgage, savings and tip screens, with hand-checked values.
 */
public class CalculatorsTest {

    private static final double CENT = 0.005;

    @Test
    public void loanAmortizesMonthlyAndSplitsEvenlyWithoutInterest() {
        // r = 0.06 / 12 = 0.005: 10000 * r / (1 - 1.005^-12) = 860.66
        assertEquals(860.66, LoanCalc.calculateMonthlyPayment(10000, 0.06, 12), CENT);
        assertEquals(100.0, LoanCalc.calculateMonthlyPayment(1200, 0, 12), CENT);
    }

    @Test
    public void mortgageAmortizesOverYearsAndAddsTaxAndInsurance() {
        // 100000 at 6% over 360 months is 599.55; plus 1200 / 12 tax and 600 / 12 insurance.
        assertEquals(749.55, MortgageCalc.calculateMonthlyPayment(100000, 0.06, 30, 1200, 600), CENT);
        assertEquals(250.0, MortgageCalc.calculateMonthlyPayment(36000, 0, 30, 1200, 600), CENT);
    }

    @Test
    public void savingsDepositEarnsThatMonthsInterest() {
        // Twelve months of x = (x + 10) * 1.01 from 100.
        assertEquals(240.78, SavingsCalc.calculateSavingsTotal(100, 10, 0.12, 1), CENT);
        assertEquals(220.0, SavingsCalc.calculateSavingsTotal(100, 10, 0, 1), CENT);
    }

    @Test
    public void tipExactOrRoundedUpToAWholeTotal() {
        TipCalc.TipAmount exact = TipCalc.calculateExactTip(100, 0.15, 4);
        assertEquals(15.0, exact.getTotalTip(), CENT);
        assertEquals(28.75, exact.getTotalPerPatron(), CENT);
        assertEquals(115.0, exact.getGrandTotal(), CENT);

        // 21.50 * 1.15 = 24.725, rounded up to 25; the tip absorbs the difference.
        TipCalc.TipAmount rounded = TipCalc.calculateRoundedTip(21.50, 0.15, 2);
        assertEquals(3.50, rounded.getTotalTip(), CENT);
        assertEquals(12.50, rounded.getTotalPerPatron(), CENT);
        assertEquals(25.0, rounded.getGrandTotal(), CENT);
    }
}
