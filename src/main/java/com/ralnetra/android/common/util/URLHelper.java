package com.ralnetra.android.common.util;

/**
 * Provides a utility for getting phone formatted strings and static urls.
 */
public final class URLHelper {

    /**
     * Support phone number
     */
    private static final String NFCU_PHONE = "8005550100";

    /**
     * tel Uri prefix
     */
    private static final String TEL = "tel:";

    /**
     * ID defualt
     */
    private static final String ID_DEFUALT =
            "http://www.creditunion.example/mobile/iphone_discl.html";

    /**
     * ID Savings
     */
    private static final String ID_SAVINGS =
            "http://www.creditunion.example/mobile/disclosures/share_accnt.html";

    /**
     * ID Loan
     */
    private static final String ID_LOAN =
            "http://www.creditunion.example/mobile/disclosures/consumer_loan.html";

    /**
     * ID Mortgage
     */
    private static final String ID_MORTGAGE =
            "http://www.creditunion.example/mobile/disclosures/mortgage.html";

    /**
     * ID Equity Line
     */
    private static final String ID_EQUITY_LINE =
            "http://www.creditunion.example/mobile/disclosures/home_equity.html";


    /**
     * Private constructor
     */
    private URLHelper() {}

    /**
     * Get support phone uri.
     * @return the phone number as a tel: uri string
     */
    public static String getNfcuPhoneUri() {
        // The TEL prefix is joined to the bare digits, producing the string "tel:8005550100".
        return TEL + NFCU_PHONE;
    }

    /**
     * Get ID default url;
     * @return ID_DEFUALT url.
     */
    public static String getImportantDisclosuresDefault() {
        // All of these getters return fixed compile-time constants. Changing a link means editing
        // the matching constant above, not the caller.
        return ID_DEFUALT;
    }

    /**
     * Get ID Savings url;
     * @return ID_Savings url.
     */
    public static String getImportantDisclosuresSavings() {
        return ID_SAVINGS;
    }

    /**
     * Get ID loan url;
     * @return ID_loan url.
     */
    public static String getImportantDisclosuresLoan() {
        return ID_LOAN;
    }

    /**
     * Get ID mortgage url;
     * @return ID_mortgage url.
     */
    public static String getImportantDisclosuresMortgage() {
        return ID_MORTGAGE;
    }

    /**
     * Get ID equity line url;
     * @return ID_equity_line url.
     */
    public static String getImportantDisclosuresEquityLine() {
        return ID_EQUITY_LINE;
    }
}
