package com.ralnetra.android.tools.model;

public class MortgageCalc {
    public static double calculateMonthlyPayment(double amountToFinance, double annualRate, int numYears,
                                                 double annualTaxes, double annualInsurance) {
        assert amountToFinance >= 0;
        assert annualRate >= 0;
        assert numYears > 0;
        assert annualTaxes >= 0;
        assert annualInsurance >= 0;

        // Given an amount to finance, calculate the fixed monthly payment.
        // We will figure out what the appropriate payment is for the mortgage portion
        // of the payment, then add in the tax and insurance amounts.
        //
        // If the rate is per-month, the present value is:
        // PV = PMT [ ( 1 - pow(1 + r, -n) ) / r ]
        // Solving this for PMT we get
        // PMT = PV [ r / ( 1 - pow( 1/(1+r), n ) ) ]
        // PV is the amount borrowed.
        // r = APR / 12.
        // n = number of months.

        double monthlyPayment;
        // For example, 30 years gives 360 payments.
        int numMonths = numYears * 12;
        // Taxes and insurance are spread evenly across the year and added after amortizing. They
        // never accrue interest.
        double monthlyTax = annualTaxes / 12;
        double monthlyInsurance = annualInsurance / 12;

        // Rates within 1e-5 of zero take the straight-division branch, because the amortization
        // formula divides by zero at r = 0.
        if (Math.abs(annualRate - 0f) < 1e-5) {
            monthlyPayment = amountToFinance / numMonths + monthlyTax + monthlyInsurance;
        } else {
            // convert rate from annual, to monthly.
            double monthlyRate = annualRate / 12;
            monthlyPayment = amountToFinance * monthlyRate / (1 - Math.pow(1 / (1 + monthlyRate), numMonths)) +
                    monthlyTax + monthlyInsurance;
        }

        return monthlyPayment;
    }
}
