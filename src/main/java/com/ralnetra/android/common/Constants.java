/*
 * Shared constants for the app, grouped by feature. The groups are server status codes, Intent
 * action and extra keys, SharedPreferences keys and file names, fragment tags, notification ids,
 * numeric limits, regular expressions and date patterns. Every field declared in an interface is
 * implicitly public, static and final, even where a modifier is omitted, so none of these values
 * can be reassigned at runtime. The interface has no methods and holds no state that changes.
 * Classes either reference the fields by name or implement the interface to use them unqualified.
 */
package com.ralnetra.android.common;

import java.util.Arrays;
import java.util.List;

/**
 * Applies to every member of the interface, so warnings on any constant here are hidden rather
 * than reported.
 */
@SuppressWarnings("ALL")
public interface Constants {

    // REST EXCEPTION CODES
    public static final String GENERAL_EXCEPTION_ERROR_CODE = "-1000";
    /**
     * These error codes are Strings rather than ints, so callers must compare them with equals,
     * not ==, and they sit in the same value space as the lettered status codes below.
     */
    public static final String NO_DATA_CONNECTION_ERROR_CODE = "-2000";
    public static final String QLI_GENERAL_EXCEPTION_ERROR_CODE = "-3000";
    public static final String SOCKET_TIMEOUT_ERROR_CODE = "-4000";

    // Billpay checkFree error codes
    public static final String BILLPAY_CONDITION_EXISTS_CHECKFREE_ERROR = "BP10";
    // Billpay checkFree - error codes
    public static final String BILLPAY_NO_BILLERS_IN_AREA_STATUS_37 = "BP37";
    /**
     * The BP-prefixed codes are matched by exact, case-sensitive string equality, so "bp09" would
     * not match this value.
     */
    public static final String BILLPAY_CONDITION_EXISTS_ERROR = "BP09";
    public static final String BILLPAY_ENROLLMENT_STATUS_22 = "BP22";
    public static final String BILLPAY_ENROLLMENT_STATUS_23 = "BP23";
    public static final String BILLPAY_ENROLLMENT_STATUS_24 = "BP24";
    public static final String BILLPAY_ENROLLMENT_STATUS_27 = "BP27";
    public static final String BILLPAY_ENROLLMENT_STATUS_28 = "BP28";
    public static final String BILLPAY_ENROLLMENT_STATUS_30 = "BP30";
    public static final String BILLPAY_ENROLLMENT_ERROR_31 = "BP31";
    public static final String BILLPAY_ENROLLMENT_ERROR_29 = "BP29";
    /**
     * The limit is a double, so an amount that comes from arithmetic may not equal it exactly;
     * check the bounds with a range test, not with equality.
     */
    public static final double BILLPAY_MAXIMUM_AMOUNT = 99999.00D;
    /**
     * 0.01D is the double nearest one cent, so an amount parsed from "0.01" equals it exactly. An
     * amount computed as 0.1 * 0.1 is 0.010000000000000002, which is larger than this constant and
     * not equal to it.
     */
    public static final double BILLPAY_MINIMUM_AMOUNT = 0.01D;
    /**
     * The eight eligibility codes are split between the two lists declared below. BP02 and BP03 go
     * to the enrolled-with-no-billers list and the other six to the enrollable list, so each code
     * falls in exactly one of them.
     */
    public static final String BILLPAY_ELIGIBILITY_STATUS_01 = "BP01";
    public static final String BILLPAY_ELIGIBILITY_STATUS_02 = "BP02";
    public static final String BILLPAY_ELIGIBILITY_STATUS_03 = "BP03";
    public static final String BILLPAY_ELIGIBILITY_STATUS_04 = "BP04";
    public static final String BILLPAY_ELIGIBILITY_STATUS_05 = "BP05";
    public static final String BILLPAY_ELIGIBILITY_STATUS_06 = "BP06";
    public static final String BILLPAY_ELIGIBILITY_STATUS_07 = "BP07";
    public static final String BILLPAY_ELIGIBILITY_STATUS_08 = "BP08";
    
    // DEPOSIT ERROR CODES
    public static final String MFA_RISK_CHALLENGE_ERROR_CODE ="AA05";
    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException. Membership checks use contains, which compares with equals.
     * Neither deposit list includes MD05 or MD09, so a response carrying one of those codes
     * matches neither list.
     */
    public static final List<String> DEPOSITS_INELIGIBLE_ERROR_CODES = Arrays.asList("MD01", "MD02", "MD03", "MD04", "MD06", "MD07", "MD08");
    /**
     * This list shares no code with the ineligible list above, so a deposit code can match at most
     * one of the two.
     */
    public static final List<String> DEPOSITS_SUBMISSION_ERROR_CODES = Arrays.asList("MD10", "MD11", "MD12", "MD13", "MD14");
    
    //BILLER SEARCH ERROR CODES
    public static final List<String> ADD_BILLER_ERROR_CODES = Arrays.asList("BP32", "BP33", "BP34", "BP35", "BP36", "BP39");
    
    /**
     * The list is built from the named status constants instead of literals, so changing one of
     * those constants also changes what this list matches. Interface fields initialize in textual
     * order, and the referenced constants are declared above.
     */
    public static final List<String> BILLPAY_ENROLLED_NO_BILLERS = Arrays.asList(BILLPAY_ELIGIBILITY_STATUS_02, BILLPAY_ELIGIBILITY_STATUS_03);
    /**
     * Together with the list above, this covers BP01 through BP08 once each, so a code from that
     * range is either enrolled-with-no-billers or enrollable.
     */
    public static final List<String> BILLPAY_ENROLLABLE_CODES = Arrays.asList(BILLPAY_ELIGIBILITY_STATUS_01, BILLPAY_ELIGIBILITY_STATUS_04, BILLPAY_ELIGIBILITY_STATUS_05, BILLPAY_ELIGIBILITY_STATUS_06, BILLPAY_ELIGIBILITY_STATUS_07, BILLPAY_ELIGIBILITY_STATUS_08);
    // TRASNFER ERROR
    public static final String SYSTEM_ERROR = "000E";

    // credit card co-applicant status
    public static final int CC_COAPPLICANT_NONE = 0;
    /**
     * The co-applicant states are distinct ints starting at 0. NONE equals the default value of an
     * unassigned int field, so a status that was never set reads as NONE.
     */
    public static final int CC_COAPPLICANT_ADDED = 1;
    public static final int CC_COAPPLICANT_INELIGIBLE = 2;
    public static final int CC_COAPPLICANT_LOCKED_OUT = 3;
    // job service command
    public static final String ACTION_REST_RESULT = "com.ralnetra.android.ACTION_REST_RESULT";

    /**
     * Extra keys are full package-style strings so they do not collide with keys added by other
     * components to the same Intent.
     */
    public static final String EXTRA_REST_REQUEST_TYPE = "com.ralnetra.android.EXTRA_REST_REQUEST_TYPE";
    public static final String EXTRA_REST_RESPONSE_TYPE = "com.ralnetra.android.EXTRA_REST_RESPONSE_TYPE";
    public static final String REST_EXCEPTION = "com.ralnetra.android.rest_exception";
    /**
     * A permission name string; it matches only where an identical name is declared or requested.
     */
    public static final String PERMISSION = "com.ralnetra.android.perm.USES_REST";

    // Category for handling of default exception
    public static final String CATEGORY_DEFAULT_EXCEPTION = "com.ralnetra.android.DEFAULT_EXCEPTION";

    // Reused fragment ids
    public static final String PROGRESS_FRAGMENT_ID = "progress";
    /**
     * Fragment tags must be unique within a FragmentManager to look a fragment up again. Reusing
     * "progress" or "alert" finds whichever fragment was last added under that tag.
     */
    public static final String ALERT_FRAGMENT_ID = "alert";

    /**
     * Two separate keys, so a full state and a partial state can be stored side by side in one
     * Bundle.
     */
    public static final String EXTRA_FULL_STATE = "com.ralnetra.android.EXTRA_FULL_STATE";
    public static final String EXTRA_STATE = "com.ralnetra.android.EXTRA_STATE";

    // Account Information
    public static final String EXTRA_ACCOUNT = "com.navyfedral.android.EXTRA_ACCOUNT";
    /**
     * The key is the string value, not the constant name. Writer and reader must both use the same
     * constant for a lookup to succeed.
     */
    public static final String EXTRA_ACCOUNTS = "com.navyfedral.android.EXTRA_ACCOUNTS";
    public static final String EXTRA_ACCOUNT_TYPE = "com.navyfedral.android.EXTRA_ACCOUNT_TYPE";
    public static final String EXTRA_PAYMENT_TYPE = "com.navyfedral.android.EXTRA_PAYMENT_TYPE";
    public static final String EXTRA_ACCOUNT_DETAILS = "com.ralnetra.android.EXTRA_ACCOUNT_DETAILS";
    public static final String EXTRA_ACCOUNT_DETAILS_SEARCH = "com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH";
    public static final String EXTRA_NEW_NEXT_PAYMENT_DATE = "com.navyfedral.android.EXTRA_HAS_NEW_NEXT_PAYMENT_DATE";// This one ends with .EXTRA_HAS.....

    /**
     * A DecimalFormat pattern with a literal dollar sign, thousands grouping and exactly two
     * decimals. Examples: 1234.5 formats as "$1,234.50" and 0.5 as "$0.50". With no negative
     * subpattern, -1234.5 becomes "-$1,234.50". The default HALF_EVEN rounding turns 0.125 into
     * "$0.12".
     */
    public static final String ACCOUNT_SUMMARY_CURRENCY_FORMAT = "$#,##0.00";

    public static final String EXTRA_ACCOUNT_CLOSING_FLAG = "com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG";
    /**
     * Account number and password values travel under these keys in Intents and Bundles.
     */
    public static final String EXTRA_ACCT_NUM = "com.ralnetra.android.EXTRA_ACCT_NUM";
    public static final String EXTRA_PASSWORD = "com.ralnetra.android.EXTRA_PASSWORD";
    public static final String EXTRA_DEPOSIT_HISTORY = "com.navyfedral.android.EXTRA_DEPOSIT_HISTORY";
    public static final String EXTRA_HIDE_CANCEL_BUTTON_FLAG = "com.navyfedral.android.EXTRA_HIDE_CANCEL_BUTTON_FLAG";
    /**
     * These keys have no package prefix, so they only need to be unique among the keys placed in
     * the same Bundle.
     */
    public static final String EXTRA_PAYMENT_ACCOUNT_ID = "EXTRA_PAYMENT_ACCOUNT_ID";
    public static final String EXTRA_DEBIT_CARD_ID = "EXTRA_DEBIT_CARD_ID";
    public static final String EXTRA_DEBIT_INFO = "EXTRA_DEBIT_INFO";
    public static final String EXTRA_CREDIT_CARD_FROM_ACCT = "EXTRA_CREDIT_CARD_FROM_ACCT";
    public static final String EXTRA_CREDIT_CARD_TO_ACCT = "EXTRA_CREDIT_CARD_TO_ACCT";
    public static final String EXTRA_STATMENT_CREDIT = "EXTRA_STATMENT_CREDIT";
    public static final String EXTRA_REWARDS_REDEEM_AMOUNT = "EXTRA_REWARDS_REDEEM_AMOUNT";
    public static final String EXTRA_SHIPPING_CHOSEN = "EXTRA_SHIPPING_CHOSEN";
    /**
     * These are values, not keys. Comparisons against them with equals are case-sensitive, so
     * "standard" does not match.
     */
    public static final String STANDARD_SHIPPING = "Standard";
    public static final String EXPEDITED_SHIPPING = "Expedited";
    public static final String EXTRA_SAVINGS_CHOSEN = "EXTRA_SAVINGS_CHOSEN";

    // Transfer Activity Information
    public static final String EXTRA_MFA_TRANS_TYPE = "com.navyfedral.android.EXTRA_MFA_TRANS_TYPE";
    /**
     * The transfer keys below travel together; any screen that rebuilds a transfer must read each
     * value under the same key it was written with.
     */
    public static final String EXTRA_TRANSFER_ID = "com.navyfedral.android.EXTRA_TRANSFER_ID";
    public static final String EXTRA_TRANSFER_REQUEST = "com.navyfedral.android.EXTRA_TRANSFER_REQUEST";
    public static final String EXTRA_TRANSFER_DETAILS = "com.navyfedral.android.EXTRA_TRANSFER_DETAILS";
    public static final String EXTRA_TRANSFER_TYPE = "com.navyfedral.android.EXTRA_TRANSFER_TYPE";
    public static final String EXTRA_TRANSFER_AMOUNT_TYPE = "com.navyfedral.android.EXTRA_TRANSFER_AMOUNT_TYPE";
    /**
     * The _ORIG keys sit beside their base keys so that two values, for example an edited amount
     * and its original, can be held in one Bundle at the same time.
     */
    public static final String EXTRA_TRANSFER_AMOUNT_TYPE_ORIG = "com.navyfedral.android.EXTRA_TRANSFER_AMOUNT_TYPE_ORIG";
    public static final String EXTRA_TRANSFER_FROM_ACCOUNT = "com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT";
    public static final String EXTRA_TRANSFER_TO_ACCOUNT = "com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT";
    public static final String EXTRA_TRANSFER_DATE = "com.ralnetra.android.EXTRA_TRANSFER_DATE";
    public static final String EXTRA_TRANSFER_CUTOFFTIME = "com.ralnetra.android.EXTRA_TRANSFER_CUTOFFTIME";
    public static final String EXTRA_TRANSFER_DATE_ORIG = "com.ralnetra.android.EXTRA_TRANSFER_DATE_ORIG";
    public static final String EXTRA_TRANSFER_MAX_REGD_COUNT = "com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT";
    public static final String EXTRA_AMOUNT = "com.navyfedral.android.EXTRA_AMOUNT";
    public static final String EXTRA_AMOUNT_ORIG = "com.navyfedral.android.EXTRA_AMOUNT_ORIG";
    public static final String EXTRA_TRANSFER_FREQUENCY = "com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY";
    public static final String EXTRA_TRANSFER_FREQUENCY_DAY1 = "com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY_DAY1";
    public static final String EXTRA_TRANSFER_FREQUENCY_DAY2 = "com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY_DAY2";
    public static final String EXTRA_NEXT_TRANSFER_DATE = "com.ralnetra.android.EXTRA_NEXT_TRANSFER_DATE";
    /**
     * The key strings are mixed, package-prefixed or not, so copy the constant rather than
     * retyping its value.
     */
    public static final String EXTRA_TRANSFER_TRANSACTION_TYPE = "com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE";

    // FAQ strings
    public static final String EXTRA_FAQ_TYPE = "EXTRA_FAQ_TYPE";
    /**
     * FAQ extras are plain, unprefixed strings and serve as both key and value for the FAQ type.
     */
    public static final String EXTRA_FAQ_SHIPPING = "EXTRA_FAQ_SHIPPING";
    public static final String EXTRA_FAQ_PIN = "EXTRA_FAQ_PIN";

    // Credit Card Application data extras
    public static final String EXTRA_CC_ANNUAL_INCOME = "com.navyfedral.android.EXTRA_CC_ANNUAL_INCOME";
    public static final String EXTRA_CC_MAIDEN_NAME = "com.navyfedral.android.EXTRA_CC_MAIDEN_NAME";
    public static final String EXTRA_CC_HOUSING_TYPE = "com.navyfedral.android.EXTRA_CC_HOUSING_TYPE";
    public static final String EXTRA_CC_HOUSING_PAYMENT = "com.ralnetra.android.EXTRA_CC_HOUSING_PAYMENT";
    public static final String EXTRA_CC_MOBILE_NUMBER = "com.navyfedral.android.EXTRA_CC_MOBILE_NUMBER";
    public static final String EXTRA_CC_STATMENT_DELIVERY = "com.navyfedral.android.EXTRA_CC_STATMENT_DELIVERY";
    public static final String EXTRA_ISSUING_CARD_BANK = "com.ralnetra.android.EXTRA_ISSUING_CARD_BANK";
    public static final String EXTRA_CC_CARD_ISSUER = "com.ralnetra.android.EXTRA_CC_CARD_ISSUER";
    public static final String EXTRA_CC_EMPLOYER_NAME = "com.navyfedral.android.EXTRA_CC_EMPLOYER_NAME";
    public static final String EXTRA_CC_COAPPLICANT_STATUS = "com.navyfedral.android.EXTRA_CC_COAPPLICANT_STATUS";
    /**
     * This value and the next four are server status codes shaped like the BP and MD codes, not
     * extra keys, despite the EXTRA_ prefix on some of them. Compare them against a response
     * status with equals.
     */
    public static final String EXTRA_CC_ALREADY_ADDED = "CC16";
    public static final String EXTRA_CC_LOCKED_OUT_STATUS = "CC14";
    public static final String CC_APPID_NOT_FOUND_STATUS = "CC23";
    public static final String CC_INVALID_APPID_STATUS = "CC00";
    public static final String EXTRA_TRANSFER_ACCOUNT_EMAIL_LOCKED_OUT_STATUS = "NB40";
    public static final String EXTRA_CREDIT_CARD_APPLIED = "com.ralnetra.android.EXTRA_CREDIT_CARD_APPLIED";
    public static final String EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL = "com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL";

    // Security Question
    public static final String EXTRA_SECURITY_QUESITON = "com.ralnetra.android.EXTRA_SECURITY_QUESITON";

    // BillPay
    public static final String EXTRA_BILLPAY_PENDING_PAYMENTS = "com.navyfedral.android.EXTRA_BILLPAY_PENDING_PAYMENTS";
    /**
     * Both the pending-payments key and the payments key can be present in one Bundle because
     * their strings differ.
     */
    public static final String EXTRA_BILLPAY_PAYMENTS = "com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS";
    public static final String EXTRA_BILLPAY_PAYMENT = "com.navyfedral.android.EXTRA_BILLPAY_PAYMENT";
    public static final String EXTRA_BILLER = "com.navyfedral.android.EXTRA_BILLER";
    public static final String EXTRA_BILLPAY_BILLER_NAME = "com.ralnetra.android.EXTRA_BILLPAY_BILLER_NAME";
    public static final String EXTRA_BILLPAY_CASH_ADVANCE_INDICATOR = "com.navyfedral.android.EXTRA_BILLPAY_CASH_ADVANCE_INDICATOR";
    public static final String EXTRA_BILLPAY_CONFIRMATION_NUM = "com.navyfedral.android.EXTRA_BILLPAY_CONFIRMATION_NUM";
    public static final String EXTRA_TRANSACTION_ID = "com.navyfedral.android.EXTRA_BILLPAY_EDIT_PAYMENT_INDICATOR";
    public static final String EXTRA_BILLPAY_PAGE_KEY = "com. ralnetra.android.EXTRA_BILLPAY_PAGE_KEY";

    /**
     * Short lowercase keys with no package prefix; they only need to be unique within the Bundle
     * they are written to.
     */
    public static final String EXTRA_SAVED_TICKS = "extra_saved_ticks";
    public static final String EXTRA_TASK_PAUSE_TIMESTAMP = "extra_task_pause_timestamp";
    public static final String EXTRA_NUM_EXECUTING = "extra_task_executing";
    public static final String EXTRA_NUMBER_VISIBLE = "extra_number_visible";
    public static final String EXTRA_NUMBER_DISPLAYED = "extra_number_displayed";
    /**
     * This key shares the "extra_" lowercase style of the saved-state keys above, so it belongs in
     * the same Bundle namespace.
     */
    public static final String EXTRA_MFA_EXECUTING = "extra_mfa_executing";

    // Segmented Calendar Extras
    public static final String EXTRA_CALENDAR_TODAY_ACTIVE = "com.navyfedral.android.EXTRA_CALENDAR_TODAY_ACTIVE";
    /**
     * The calendar extras carry a flag for the today option and the chosen date as separate keys.
     */
    public static final String EXTRA_CALENDAR_SELECTED_DATE = "com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE";
    public static final String EXTRA_ACH_DATE_TOO_EARLY = "com.navyfedral.android.EXTRA_ACH_DATE_TOO_EARLY";
    public static final String EXTRA_PAYMENT_DATE_TOO_EARLY = "com.navyfedral.android.EXTRA_PAYMENT_DATE_TOO_EARLY";
    public static final String EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT = "com.ralnetra.android.EXTRA_SCHEDULED_TRANS_BILL_PAY_REDIRECT";
    public static final String EXTRA_ST_TRANSACTION_ACCOUNT = "com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT";

    // ACH Popup Extras
    public static final String EXTRA_ACH_SELECTION = "com.navyfedral.android.EXTRA_ACH_SELECTION";
    /**
     * The earliest-date extra is read alongside the ACH selection key declared just above.
     */
    public static final String EXTRA_EARLIEST_DATE = "com.navyfedral.android.EXTRA_EARLIEST_DATE";

    // BillPAY Associated Accounts Popup Extras
    public static final String EXTRA_BILLPAY_DISABLE_CALENDAR_DATE = "com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE";
    /**
     * Two keys, so a single Bundle can disable calendar dates both before one limit and after
     * another.
     */
    public static final String EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE = "com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE";
    public static final String EXTRA_BILLPAY_IN_GET_STARTED_FLOW = "com.ralnetra.android.EXTRA_BILLPAY_IN_GET_STARTED_FLOW";

    public static final String EXTRA_BILLPAY_MORE_ACTIVITY = "com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY";

    // QLI Risk Stuff
    public static final String EXTRA_QLI_REGISTRATION_TIME_FACTOR = "com.navyfedral.android.time_factor";
    /**
     * The QLI registration values pass between components under these keys. The matching values
     * kept on disk use the separate PREF_QLI_ keys further down.
     */
    public static final String EXTRA_QLI_REGISTRATION_SECRET = "com.navyfedral.android.secret";
    public static final String EXTRA_QLI_REGISTRATION_CREDENTIAL = "com.navyfedral.android.credential_id";
    public static final String EXTRA_QLI_DELETE_NOTIFY_FAILURE = "com.navyfedral.android.delete_notify_failure";

    // MDA Hamburger Menu Extras
    public static final String EXTRA_DEPOSITS_IMAGE_DATA = "com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA";
    /**
     * The image data and the identified check side are separate keys, so both can be put in one
     * Intent.
     */
    public static final String EXTRA_DEPOSITS_CHECK_SIDE_IDENTIFIED = "com.navyfedral.android.EXTRA_DEPOSITS_CHECK_SIDE_IDENTIFIED";

    // Temp file names for image storage
    public static final String EXTRA_CHECK_FRONT_IMAGE_DATA = "com.navyfedral.android.EXTRA_CHECK_FRONT_IMAGE_DATA";
    /**
     * The front and back images use distinct keys, so both sides can be held at once.
     */
    public static final String EXTRA_CHECK_BACK_IMAGE_DATA = "com.navyfedral.android.EXTRA_CHECK_BACK_IMAGE_DATA";

    // Credit Card Shared Preferences
    public static final String PREF_CC_MARKETING_DATE = "PREF_CC_MARKETING_DATE";
    /**
     * SharedPreferences keys share one namespace per preferences file, so each key here must
     * differ from every other key written to the same file.
     */
    public static final String PREF_CC_DISCLOSURE_DATE = "PREF_CC_DISCLOSURE_DATE";

    // MDA Shared Preferences
    public static final String PREF_MD_SEEN_TIPS = "md_seen_tips";

    // QLI Risk Shared Preferences
    public static final String PREF_QLI_CREDENTIAL_ID = "qli_credential_id";
    /**
     * The user name, secret and time factor keys are stored next to the credential id key, and all
     * four use lowercase names.
     */
    public static final String PREF_QLI_USER_NAME = "qli_user_name";
    public static final String PREF_QLI_SECRET = "qli_secret";
    public static final String PREF_QLI_TIME_FACTOR = "qli_time_factor";

    // File names for json files
    public static final String CCM_FILE_NAME = "CCM.json";
    /**
     * The three JSON file names differ only in their base name, so each file is read and written
     * independently.
     */
    public static final String CCD_FILE_NAME = "CCD.json";
    public static final String MCF_FILE_NAME = "MCF.json";

    // Minimum check image resolution for deposits
    public static final int DEPOSITS_MIN_LENGTH_RESOLUTION = 1600;
    /**
     * An image meets the minimum only if both sides reach these sizes. A 1600 by 1200 image
     * passes; a 1920 by 1080 image meets the length but fails the height.
     */
    public static final int DEPOSITS_MIN_HEIGHT_RESOLUTION = 1200;

    // Location Shared Preferences
    public static final String PREF_LOC_SEARCHES = "PREF_LOC_SEARCHES";

    /**
     * The holiday URL, the fetched JSON and the time of the last service call are kept under
     * separate preference keys, so each can be read or cleared on its own.
     */
    public static final String PREF_MBP_HOLIDAY_URL = "PREF_MBP_HOLIDAY_URL";
    public static final String PREF_MBP_HOLIDAYS_JSON = "PREF_MBP_HOLIDAYS_JSON";
    public static final String PREF_MBP_HOLIDAYS_SERVICE_CALL_DATE = "PREF_MBP_HOLIDAYS_SERVICE_CALL_DATE";

    // Number of locations search
    public static final int MAX_NUM_LOC_SEARCHES = 5;

    // quick login extras
    public static final String FLAG_HOME_TAB_ACTIVITY_SHOW_LOGIN = "com.ralnetra.android.FLAG_HOME_TAB_ACTIVITY_SHOW_LOGIN";
    /**
     * Flag keys for the home tab screen; the locations flag and the login flag are separate keys
     * in the same Intent.
     */
    public static final String FLAG_HOME_TAB_ACTIVITY_SHOW_LOCATIONS = "com.ralnetra.android.FLAG_HOME_TAB_ACTIVITY_SHOW_LOCATIONS";
    
    // home activity extras
    public static final String FLAG_HOME_ACTIVITY_SHOW_QUICK_LOGIN = "com.ralnetra.android.FLAG_HOME_ACTIVITY_SHOW_QUICK_LOGIN";
    /**
     * Four independent flag keys; nothing here stops a caller from setting more than one, so
     * readers decide which one wins.
     */
    public static final String FLAG_HOME_ACTIVITY_SHOW_STANDARD_LOGIN = "com.ralnetra.android.FLAG_HOME_ACTIVITY_SHOW_STANDARD_LOGIN";
    public static final String FLAG_HOME_ACTIVITY_SHOW_SELECTION = "com.ralnetra.android.FLAG_HOME_ACTIVITY_SHOW_SELECTION";
    public static final String FLAG_HOME_ACTIVITY_UPGRADE_REQUIRED = "com.ralnetra.android.FLAG_HOME_ACTIVITY_UPGRADE_REQUIRED";

    // account tab extras
    public static final String FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_BILLPAY = "com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_BILLPAY";
    /**
     * Separate keys let a caller ask the account tab to open billpay, transfer or deposits.
     */
    public static final String FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_TRANSFER = "com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_TRANSFER";
    public static final String FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_DEPOSITS = "com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_DEPOSITS";

    // Notification ids
    public static final int NOTIFICATION_SESSION_WARNING = 1;
    /**
     * Each id is distinct. Posting a notification with an id that is already showing replaces that
     * notification, so reusing an id would overwrite a different kind of alert.
     */
    public static final int NOTIFICATION_SESSION_LOGOUT = 2;
    public static final int NOTIFICATION_QLI_DEREGISTRATION_FAILURE = 3;
    public static final int NOTIFICATION_QLI_REGISTRATION_FAILURE = 4;
    public static final int NOTIFICATION_BILLPAY_BILLS_DUE = 5;

    /**
     * The passcode keys carry the promo source, the enabled state and the edit-for-result mode
     * under separate names.
     */
    public static final String EXTRA_UM_FROM_PASSCODE_PROMO = "com.ralnetra.android.EXTRA_UM_FROM_PASSCODE_PROMO";
    public static final String EXTRA_UM_PASSCODE_ENABLED = "com.ralnetra.android.EXTRA_UM_PASSCODE_ENABLED";
    public static final String EXTRA_UM_PASSCODE_EDIT_FOR_RESULT = "com.ralnetra.android.EXTRA_UM_PASSCODE_EDIT_FOR_RESULT";
    /**
     * A SharedPreferences key, not an Intent extra, so its value persists across app launches.
     */
    public static final String PREF_DRAWER_DISPLAYED_STATUS = "PREF_DRAWER_DISPLAYED_STATUS";

    /**
     * Member-to-member keys carry the selected account's position, number and type, plus a
     * personal or business name.
     */
    public static final String EXTRA_M2M_ACCOUNT_POSITION = "com.ralnetra.android.EXTRA_M2M_ACCOUNT_POSITION";
    public static final String EXTRA_M2M_ACCOUNT_NUMBER = "com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER";
    public static final String EXTRA_M2M_ACCOUNT_TYPE = "com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE";
    public static final String EXTRA_M2M_FIRST_NAME = "com.ralnetra.android.EXTRA_M2M_FIRST_NAME";
    public static final String EXTRA_M2M_LAST_NAME = "com.ralnetra.android.EXTRA_M2M_LAST_NAME";
    public static final String EXTRA_M2M_BUSINESS_NAME = "com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME";
    /**
     * The selection key carries the chosen member-to-member entry.
     */
    public static final String EXTRA_M2M_SELECTION = "com.navyfedral.android.EXTRA_M2M_SELECTION";

    // account types
    public final static int MEMBER_ACCOUNT_PERSONAL = 1;
    /**
     * The account types start at 1, so a default int of 0 matches neither personal nor business.
     */
    public final static int MEMBER_ACCOUNT_BUSINESS = 2;
    
    // member to member navigation extras
    public static final String EXTRA_M2M_FROM_M2M_TO_SCREEN = "com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN";
    public static final String EXTRA_M2M_FROM_TRANSFER_HOME = "com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME";
    
    // view pager extras
    public static final String EXTRA_REGULAR_FLOW = "com.ralnetra.android.EXTRA_REGULAR_FLOW";

    // Drawer Selection Extra
    public static final String EXTRA_NAVIGATION_SELECTION = "com.ralnetra.android.EXTRA_NAVIGATION_SELECTION";
    
    // passcode whats new
    public static final String PREF_WHATS_NEW_STATUS = "PREF_WHATS_NEW_STATUS";
    /**
     * Preference key for the passcode promo overlay status, kept apart from the what's-new status
     * key above it.
     */
    public static final String PREF_PASSCODE_PROMO_OVERLAY_STATUS = "PREF_PASSCODE_PROMO_OVERLAY_STATUS";
    /**
     * An unprefixed key, unique only among the keys of the Bundle that carries it.
     */
    public static final String EXTRA_PIN_CREATED = "EXTRA_PIN_CREATED";
    
    // Locations
    public static final String EXTRA_LOCATION = "com.ralnetra.android.LOCATION";
    /**
     * The address, city and zip keys carry location fields one value per key, next to the location
     * object key above them.
     */
    public static final String EXTRA_ADDRESS1 = "com.ralnetra.android.EXTRA_ADDRESS1";
    public static final String EXTRA_ADDRESS2 = "com.ralnetra.android.EXTRA_ADDRESS2";
    public static final String EXTRA_CITY = "com.ralnetra.android.EXTRA_CITY";
    public static final String EXTRA_ZIP = "com.ralnetra.android.EXTRA_ZIP";
    /**
     * The favorite flag key is separate from the location key, so it can be read without the whole
     * location.
     */
    public static final String EXTRA_LOCATION_FAVORITE_FLAG = "com.ralnetra.android.EXTRA_LOCATION_FAVORITE_FLAG";
    
    // BillPay
    public static final String EXTRA_BP_PERSON_NAME = "com.ralnetra.android.EXTRA_BP_PERSON_NAME";
    /**
     * Biller detail fields each travel under their own key, so a screen can fill in just the
     * fields it has.
     */
    public static final String EXTRA_BP_COMPANY = "com.ralnetra.android.EXTRA_BP_COMPANY";
    public static final String EXTRA_BP_CATEGORY = "com.ralnetra.android.EXTRA_BP_CATEGORY";
    public static final String EXTRA_BP_NICKNAME = "com.ralnetra.android.EXTRA_BP_NICKNAME";
    public static final String EXTRA_BP_PHONE = "com.ralnetra.android.EXTRA_BP_PHONE";
    public static final String EXTRA_BP_ZIP_EXT = "com.ralnetra.android.EXTRA_BP_ZIP_EXT";
    public static final String EXTRA_BP_NOTE = "com.ralnetra.android.EXTRA_BP_NOTE";
    
    // chooser extras
    public static final String EXTRA_BILLER_CHOSEN = "com.ralnetra.android.EXTRA_BILLER_CHOSEN";
    /**
     * The payment edit dialog key sits beside the biller-chosen key in the chooser extras.
     */
    public static final String EXTRA_PAYMENT_EDIT_DIALOG = "com.navyfedral.android.EXTRA_PAYMENT_EDIT_DIALOG";
    
    // ebills
    public static final String EXTRA_BILLPAY_EBILLS = "com.navyfedral.android.EXTRA_BILLPAY_EBILLS";
    /**
     * The ebill id and the ebill object have different keys, so a receiver may get either or both.
     */
    public static final String EXTRA_EBILL_ID = "com.navyfedral.android.EXTRA_EBILL_ID";
    public static final String EXTRA_EBILL = "com.navyfedral.android.EXTRA_EBILL";
    public static final String EXTRA_EBILLER = "com.navyfedral.android.EXTRA_EBILLER";
    public static final String EXTRA_SERVICE_FEE = "com.navyfedral.android.EXTRA_SERVICE_FEE";
    /**
     * The back-button flag is a key; its value tells the receiver how the previous screen was
     * left.
     */
    public static final String EXTRA_BACK_BUTTON_PRESSED = "com.navyfedral.android.EXTRA_BACK_BUTTON_PRESSED";
    
    // categories
    public static final String EXTRA_BILLPAY_CATEGORIES = "com.ralnetra.android.EXTRA_BILLPAY_CATEGORIES";
    
    // REST Server
    public static final String SESSION_ID_COOKIE = "jsessionid";
    
    /**
     * The number has no unit here, so use it only where the unit it is read in is already known.
     */
    public static final int REST_SOCKET_TIMEOUT = 30;
    
    // local notifications
    public static final String BILLPAY_ADD_LOCAL_NAV_FROM = "BILLPAY_ADD_LOCAL_NAV_FROM";

    /**
     * This constant's name and its string value are identical.
     */
    public static final String BillPAY_SEARCH_TEXT = "BillPAY_SEARCH_TEXT";
    
    // sharedpreference for debit card faq
    public static final String PREF_DEBIT_FAQ_DATE = "PREF_DEBIT_FAQ_DATE";
    
    // flag for launches from the splash screen
	public static final String FLAG_FROM_SPLASH_SCREEN = "com.ralnetra.android.FLAG_FROM_SPLASH_SCREEN";
	
	// manufacturer code for amazon device
	public static final String AMAZON_MANUFACTURER_CODE = "amazon";

	// keys for alert dialog fragments
	public static final String DIALOG_FRAGMENT_MESSAGE = "dialog_fragment_message";
	/**
	 * Argument keys for dialog fragments. The title, message, button texts and progress timeout
	 * are each read from the fragment's arguments under these names.
	 */
	public static final String DIALOG_FRAGMENT_TITLE = "dialog_fragment_title";
	/**
	 * Stores a timeout for the progress dialog under this argument key.
	 */
	public static final String DIALOG_PROGRESS_FRAGMENT_TIMEOUT_MILLIS = "dialog_progress_fragment_timeout_millis";
	public static final String DIALOG_FRAGMENT_POSITIVE_BUTTON_TEXT = "dialog_fragment_positive_button_text";
	/**
	 * The positive and negative button texts use separate keys, so a dialog can set one without
	 * the other.
	 */
	public static final String DIALOG_FRAGMENT_NEGATIVE_BUTTON_TEXT = "dialog_fragment_negative_button_text";
	
	// global search
	public static final String EXTRA_RATE_TYPE = "com.ralnetra.android.EXTRA_RATE_TYPE";
	/**
	 * The rate type and rate value have separate keys for the global search results.
	 */
	public static final String EXTRA_RATE = "com.ralnetra.android.EXTRA_RATE";
	
	/**
	 * Default number of results for a location search.
	 */
	public static final int LOCATIONS_DEFAULT_SEARCH_NUM_RESULTS = 50;
	/**
	 * Default search radius, paired with the result count above.
	 */
	public static final int LOCATIONS_DEFAULT_SEARCH_RADIUS = 10;
	
	/**
	 * The rate-info key string differs from the constant name, so use the constant rather than the
	 * name to read it.
	 */
	public static final String EXTRA_RATE_INFO = "com.ralnetra.android.EXTRA_RATE_PRODUCT";
   
	/**
	 * One SharedPreferences file name followed by the keys stored in it.
	 */
	public static final String CURRENCY_PREFS_FILE = "CURRENCY_PREFS_FILE";
	/**
	 * The currency map and the selected currency are separate keys in that file.
	 */
	public static final String CURRENCY_MAP = "CURRENCY_MAP";
	public static final String SELECTED_CURRENCY = "SELECTED_CURRENCY";
	/**
	 * The top and bottom currencies each store a symbol, a country and a value under parallel
	 * keys.
	 */
	public static final String TOP_CURRENCY_SYMBOL = "TOP_CURRENCY_SYMBOL";
	public static final String TOP_CURRENCY_COUNTRY = "TOP_CURRENCY_COUNTRY";
	public static final String TOP_CURRENCY_VALUE = "TOP_CURRENCY_VALUE";
	public static final String BOTTOM_CURRENCY_SYMBOL = "BOTTOM_CURRENCY_SYMBOL";
	public static final String BOTTOM_CURRENCY_COUNTRY = "BOTTOM_CURRENCY_COUNTRY";
	/**
	 * The bottom value key completes the triple that mirrors the top currency's keys.
	 */
	public static final String BOTTOM_CURRENCY_VALUE = "BOTTOM_CURRENCY_VALUE";

	// regex
	public static final String VALID_EMAIL_ADDRESS_REGEXP = "[^<>#]+@[^<>#]+\\.[A-Za-z]+";
	/**
	 * With String.matches the whole input must match. Every alternative is wrapped in .*, so the
	 * pattern is true when the password contains '[', ']', '|' or any whitespace anywhere.
	 * Examples: "p|ss" and "two words" match, while "pass1" does not.
	 */
	public static final String INVALID_CHARS_PASSWORD_REGEXP = ".*\\[.*|.*\\].*|.*\\|.*|.*\\s.*";
    /**
     * Matches four dot-separated octets, each from 0 to 255; an octet of 255 passes and 256 fails.
     * The optional [01] allows leading zeros, so 007 passes as an octet. The \b boundaries let
     * find() locate an address inside longer text, whereas matches() needs the whole string to be
     * the address.
     */
    public static final String VALID_IP_ADDRESS_REGEXP = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
    
	/**
	 * SimpleDateFormat letters are case-sensitive: MM is the two-digit month and mm would be
	 * minutes.
	 */
	public static final String DATE_PATTERN_MONTHYEAR = "MM-yyyy";
	/**
	 * MMM yields the short month name in the formatter's locale, so the text depends on the device
	 * language.
	 */
	public static final String DATE_PATTERN_MONTH = "MMM";
	public static final String DATE_PATTERN_DAY = "dd";
	/**
	 * Year, month and day are zero-padded and hyphenated, so these strings sort in date order.
	 */
	public static final String DATE_PATTERN_REST = "yyyy-MM-dd";
	/**
	 * Concatenation of two constants is itself a compile-time constant, giving
	 * "yyyy-MM-dd-HH.mm.ss". HH is the 24-hour clock, so 14:05:09 is appended as "14.05.09".
	 */
	public static final String DATE_TIME_PATTERN_REST = DATE_PATTERN_REST + "-HH.mm.ss";
	/**
	 * This is the visa lowercase Account Type.
	 */
	public static String VISA_LOWERCASE = "visa";
	
	/**
	 * This is the MasterCard lowercase Account Type.
	 */
	public static String MASTERCARD_LOWERCASE = "mastercard";
}
