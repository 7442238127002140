package com.ralnetra.android.tools.model;

public class LoanCalc {
    private LoanCalc() {
    }

    public static double calculateMonthlyPayment(double amountBorrowed, double apr, int numMonths) {
        assert amountBorrowed >= 0;
        assert apr >= 0;
        assert numMonths > 0;

        double monthlyPayment;
        // Rates within 1e-5 of zero count as zero, because the formula below divides by zero at r
        // = 0. With no interest the loan is split evenly: 1200 over 12 months gives 100.
        if (Math.abs(apr - 0f) < 1e-5) {
            monthlyPayment = amountBorrowed / numMonths;
        } else {
            // If the rate is per-month, the present value is:
            // PV = PMT [ ( 1 - pow(1 + r, -n) ) / r ]
            // Solving this for PMT we get
            // PMT = PV [ r / ( 1 - pow( 1/(1+r), n ) ) ]
            // PV is the amount borrowed.
            // r = APR / 12.
            // n = number of months.

            // convert rate from annual, to monthly.
            double monthlyRate = apr / 12;
            // For example, 10000 at 0.06 APR over 12 months gives r = 0.005 and about 860.66 a
            // month.
            monthlyPayment = amountBorrowed * monthlyRate / (1 - Math.pow(1 / (1 + monthlyRate), numMonths));
        }

        return monthlyPayment;
    }
}
