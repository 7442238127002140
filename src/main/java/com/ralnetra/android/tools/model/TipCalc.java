/*
 * Splits a bill plus tip among patrons, either exactly or by rounding the grand total up to a
 * whole unit, and returns tip, per-patron share and total together as a TipAmount.
 */
package com.ralnetra.android.tools.model;

public class TipCalc {
    public static class TipAmount {
        double totalTip;
        double totalPerPatron;
        double grandTotal;

        public TipAmount(double totalTip, double totalPerPatron, double grandTotal) {
            this.totalTip = totalTip;
            this.totalPerPatron = totalPerPatron;
            this.grandTotal = grandTotal;
        }

        public double getTotalTip() {
            return totalTip;
        }

        public double getTotalPerPatron() {
            return totalPerPatron;
        }

        public double getGrandTotal() {
            return grandTotal;
        }
    }

    public static TipAmount calculateExactTip(double billAmount, double tipPercent, int numPatrons) {
        assert billAmount >= 0;
        assert tipPercent >= 0;
        assert numPatrons > 0;

        // The tip percent is a fraction, so 0.15 means fifteen percent.
        double totalTip = billAmount * tipPercent;
        double amountPerPatron = billAmount / numPatrons;
        double tipPerPatron = totalTip / numPatrons;
        double totalPerPatron = amountPerPatron + tipPerPatron;
        // The grand total is rebuilt from the per-patron share, so floating-point rounding can
        // make it differ slightly from bill plus tip.
        double grandTotal = totalPerPatron * numPatrons;
        return new TipAmount(totalTip, totalPerPatron, grandTotal);
    }

    public static TipAmount calculateRoundedTip(double billAmount, double tipPercent, int numPatrons) {
        assert billAmount >= 0;
        assert tipPercent >= 0;
        assert numPatrons > 0;

        // For example, a 47.30 bill at 0.15 gives 54.395, rounded up to 55, so the tip is 7.70 and
        // each of 2 patrons pays 27.50; the per-patron share is not itself rounded.
        double grandTotal = Math.ceil(billAmount + (billAmount * tipPercent));
        double totalPerPatron = grandTotal / numPatrons;
        double totalTip = grandTotal - billAmount;
        return new TipAmount(totalTip, totalPerPatron, grandTotal);
    }
}
