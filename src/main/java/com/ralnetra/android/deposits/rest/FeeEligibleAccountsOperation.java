package com.ralnetra.android.deposits.rest;

public interface FeeEligibleAccountsOperation extends EligibleAccountsOperation
{
    /**
     * Request that asks only for fee eligible accounts.
     */
    public class Request extends EligibleAccountsOperation.Request
    {
        public Request() {
            super();
            // Every instance of this request asks for fee eligible accounts only, so callers need
            // to set nothing.
            super.isFeeEligible = true;
        }
    }

}
