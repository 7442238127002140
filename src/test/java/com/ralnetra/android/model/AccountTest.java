/*
 * Checks which balance and which name an Account reports for each product group and account type.
 * One fixture sets three distinct balances, so each expected number shows which field was chosen.
 */
package com.ralnetra.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The balance, details and name an account shows, by product group and account type.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void displayRulesFollowProductGroupAndAccountType() {
        // Savings groups show the available balance, others the current one.
        assertEquals(2, account(ProductGroup.SH).getDisplayBalance(), 0);
        assertEquals(2, account(ProductGroup.IR).getDisplayBalance(), 0);
        // AC is not a savings group, so it reports the current balance, 1.
        assertEquals(1, account(ProductGroup.AC).getDisplayBalance(), 0);
        // Transferring from a card offers its credit, from a home equity line its available balance.
        assertEquals(3, account(ProductGroup.VS).getTransferFromDisplayBalance(), 0);
        assertEquals(2, account(ProductGroup.HE).getTransferFromDisplayBalance(), 0);
        // IL has no special transfer rule, so it reports the current balance, 1.
        assertEquals(1, account(ProductGroup.IL).getTransferFromDisplayBalance(), 0);

        // Account details can be shown for HE but not for AC.
        assertTrue(account(ProductGroup.HE).canDisplayAccountDetails());
        assertFalse(account(ProductGroup.AC).canDisplayAccountDetails());

        Account account = account(ProductGroup.SH);
        // The nickname is used while it is set; once it is empty, the product name takes its
        // place.
        assertEquals("Everyday", account.getDisplayName());
        account.nickname = "";
        assertEquals("Share Savings", account.getDisplayName());
        // With the nickname still empty, a Member account is named by its owner and an ACH account
        // by its institution name.
        account.accountType = AccountType.Member;
        assertEquals("Pat Member", account.getDisplayName());
        account.accountType = AccountType.ACH;
        assertEquals("Other Bank", account.getDisplayName());
    }

    /**
     * Builds an account of the given group with current 1, available 2 and credit 3, plus every
     * name field the display rules choose from.
     */
    private static Account account(ProductGroup group) {
        Account account = new Account();
        account.productGroup = group;
        account.currentBalance = 1;
        account.availableBalance = 2;
        account.availableCredit = 3;
        account.nickname = "Everyday";
        account.productName = "Share Savings";
        account.accountOwner = "Pat Member";
        account.fiName = "Other Bank";
        return account;
    }
}
