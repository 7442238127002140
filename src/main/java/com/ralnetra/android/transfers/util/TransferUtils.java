/*
 * Static helpers that answer transfer questions from responses the app already holds, without
 * making new requests. One reads the last member account email search response from the
 * RestManager to detect a specific status code. The other reads the transfer-eligible accounts
 * response and filters its credit card accounts against the minimum amount that the ProfileManager
 * supplies.
 */
package com.ralnetra.android.transfers.util;

import android.content.Context;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.rest.MemberAccountEmailSearchOperation;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;

import java.util.ArrayList;
import java.util.List;

public class TransferUtils {

    public static boolean isMemberAccountEmailLockedOut(final Context context) {
        final RestManager manager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        final MemberAccountEmailSearchOperation.Response memberSearchResponse = (MemberAccountEmailSearchOperation.Response) manager
            .getResponse(MemberAccountEmailSearchOperation.Response.class);
        // True only when a search response is held, it succeeded, and its first status detail
        // carries the code "NB40". Later status details are not examined.
        return ((memberSearchResponse != null)
            && ((memberSearchResponse.getPayload().status != null) && (memberSearchResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS))
            && (memberSearchResponse.memberSearch.data.statusDetails != null)
            && (memberSearchResponse.memberSearch.data.statusDetails.length > 0)
            && memberSearchResponse.memberSearch.data.statusDetails[0].statusCode.equals("NB40"));
    }

    /**
     * Returns the credit card accounts whose available balance is at least the
     * minimum credit card transfer amount. Returns an empty array if credit cards
     * exist but none qualify, or null if there are no credit cards.
     */
    public static Account[] getCCAccounts(final Context context) {
        final ProfileManager manager = ((NFCUApplication) context.getApplicationContext()).getProfileManager();
        final TransferEligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
            (NFCUApplication) context.getApplicationContext(), TransferEligibleAccountsOperation.Response.class);

        boolean hasCreditCards = false;
        final List<Account> ccAccounts = new ArrayList<Account>();
        // hasCreditCards records whether any credit card exists at all, even one below the
        // minimum; that separates the empty-array result from null. For example, with a minimum of
        // 100, cards with balances 50 and 500 give an array holding the second card, while
        // balances 50 and 80 give an empty array.
        for (final Account account : response.transferAccounts.data.accounts) {
            if (!hasCreditCards && account.isCreditCard()) {
                hasCreditCards = true;
            }
            if (account.isCreditCard() && (account.availableBalance >= manager.getMinCCBalTransAmt())) {
                ccAccounts.add(account);
            }
        }
        if (ccAccounts.size() > 0) {
            return ccAccounts.toArray(new Account[ccAccounts.size()]);
        }

        return hasCreditCards ? new Account[0] : null;
    }
}
