/*
 * Wraps the ADMS_Measurement shared instance for page-view analytics and holds the page-name
 * constants passed to it. initTracker copies the tracking server, report suite id, SSL and debug
 * settings from string resources into static fields. configureAppMeasurement later pushes those
 * fields to the measurement instance, so initTracker must run first. startActivity and
 * stopActivity forward activity lifecycle calls to the same shared instance. trackPageView clears
 * earlier variables and sends a context-data table holding the page name and, once setExtGuid has
 * stored a non-empty id, an analyticID.
 */
package com.ralnetra.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ralnetra.android.R;

import java.util.Hashtable;

public class AnalyticsTracker
{
	    /**
	     * Static and process-wide: the value set through setExtGuid applies to every later
	     * trackPageView call until it is replaced, and while it is null or empty no analyticID
	     * entry is sent.
	     */
	    private static String extGuid;
	    /**
	     * trackingRsid and trackingServer stay null until initTracker runs, and
	     * configureAppMeasurement passes them on exactly as stored.
	     */
	    private static String trackingRsid;
	    private static String trackingServer;
	    /**
	     * Both flags default to false until initTracker reads them from resources.
	     */
	    private static boolean enableSSL;
	    private static boolean enableDebugging;

	    /**
	     * Reads all four resource values before assigning any field. It never touches the
	     * measurement instance, so the settings only reach the library when
	     * configureAppMeasurement is called afterwards.
	     */
	    public static void initTracker(Context context)
	    {
	        final String currentServer = context.getString(R.string.analytics_tracking_server);
	        final String currentRsid = context.getString(R.string.analytics_report_suite_id);
	        // Boolean.parseBoolean returns true only for "true", ignoring case; "1", "yes" or an
	        // empty resource string all give false, which leaves SSL disabled.
	        final boolean sslEnabled = Boolean.parseBoolean(context.getString(R.string.analytics_ssl_enabled));
	        final boolean debugEnabled = Boolean.parseBoolean(context.getString(R.string.analytics_debug_enabled));

	        trackingServer = currentServer;
	        trackingRsid = currentRsid;
	        enableSSL = sslEnabled;
	        enableDebugging = debugEnabled;
	    }
	    
	    /**
	     * No validation: passing null or "" simply removes analyticID from later page views rather
	     * than failing.
	     */
	    public static void setExtGuid(String _extGuid)
	    {
	        extGuid = _extGuid;
	    }

	    /**
	     * The activity is passed both to sharedInstance and to the lifecycle call on the returned
	     * instance.
	     */
	    public static void startActivity(Activity activity)
	    {
	        final ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
	        measurement.startActivity(activity);
	    }

	    /**
	     * Counterpart of startActivity. No Activity is passed in here, so it uses the no-argument
	     * sharedInstance overload.
	     */
	    public static void stopActivity()
	    {
	    	final ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
	        measurement.stopActivity();
	    }

	    /**
	     * Call after initTracker. Before it runs, the report suite id and server are null and both
	     * flags are false.
	     */
	    public static void configureAppMeasurement(Activity activity)
	    {
	    	final ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
	        measurement.configureMeasurement(trackingRsid, trackingServer);
	        measurement.setDebugLogging(enableDebugging);
	        measurement.setSSL(enableSSL);
	    }

	    /**
	     * Does nothing when activity is null. pageId must be non-null, because Hashtable.put
	     * throws NullPointerException on a null value.
	     */
	    public static void trackPageView(Activity activity, String pageId)
	    {
	        if(activity != null) {
	            final ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
	            // Cleared before each track call so that variables set during an earlier page view
	            // do not carry over into this one.
	            measurement.clearVars();
	            final Hashtable<String, Object> contextData = new Hashtable<String, Object>();
	            // TextUtils.isEmpty treats null and "" alike, so the table holds either one entry
	            // (pageName) or two.
	            if(!TextUtils.isEmpty(extGuid)) contextData.put("analyticID", extGuid);
	            contextData.put("pageName", pageId);
	            // Example: with extGuid "abc" and pageId HOME_PAGE, the table sent is
	            // {analyticID=abc, pageName=m:and:home}.
	            measurement.track(contextData);
	        }
	    }

	    /**
	     * Page names for trackPageView. Each is a colon-separated path, and many are a parent
	     * constant plus a ":suffix", so changing a parent changes every name built from it.
	     */
	    public static final String HOME_PAGE = "m:and:home";
	    public static final String SPLASH_PAGE = "m:and:splash";
	    public static final String WHATS_NEW_PAGE = "m:and:whatsnew";
	    public static final String PASSCODE_SIGN_IN = "m:and:signin:passcode";
	    public static final String CLEAR_SAVED_USER = "m:and:setting:clearsaveduser";
	    public static final String QLI_SIGN_IN = "m:and:signin:rememberme";
	    public static final String QLI_ACCOUNT_SELECTION = "m:and:rmbrme:selectaccnt";
	    public static final String TWO_CREDENTIAL_SIGN_IN = "m:and:signin:two";
	    public static final String PROFILE_MAIN = "m:and:prof";
	    /**
	     * Resolves to "m:and:prof:chngepass", and the next one to
	     * "m:and:prof:chngepass:errormodal". A derived constant must be declared after its parent,
	     * because a simple-name forward reference in a static initializer does not compile. These
	     * are compile-time constants, so they are inlined into calling classes, which must be
	     * recompiled after a value changes.
	     */
	    public static final String PROFILE_CHANGE_PASSWORD = PROFILE_MAIN+":chngepass";
	    public static final String PROFILE_CHANGE_PASSWORD_ERROR = PROFILE_CHANGE_PASSWORD + ":errormodal";
	    public static final String PROFILE_CHANGE_SECURITY_QUESTION = PROFILE_MAIN+":chngesecques";
	    public static final String PROFILE_CHANGE_SECURITY_QUESTION_SELECT_QUESTION = PROFILE_CHANGE_SECURITY_QUESTION + ":selectques";
	    public static final String INFO_LANDING_PAGE = "m:and:info";
	    public static final String INFO_TERMS_CONDITIONS = INFO_LANDING_PAGE + ":tandc";
	    public static final String INFO_CONTACT_US = INFO_LANDING_PAGE +":contactus";
	    public static final String INFO_TEXT_COMMANDS = INFO_LANDING_PAGE + ":textcommand";
	    public static final String INFO_FAQS = INFO_LANDING_PAGE + ":faq";
	    /**
	     * Written as a literal under the account-summary path instead of being built from
	     * ACCOUNT_SUMMARY, which is declared further down; its value equals ACCOUNT_SUMMARY +
	     * ":schtrans".
	     */
	    public static final String SCHEDULED_TRANSACTIONS_DRAWER = "m:and:accntsum:schtrans";

	    public static final String SETTINGS_LANDING_PAGE = "m:and:setting";
	    public static final String SETTINGS_DEPOSITS_LANDING_PAGE = SETTINGS_LANDING_PAGE + ":deposits";
	    /**
	     * Three levels below the settings page: "m:and:setting:deposits:fundsavail".
	     */
	    public static final String SETTINGS_DEPOSITS_FUNDS_AVAILABILITY = SETTINGS_DEPOSITS_LANDING_PAGE + ":fundsavail";
	    public static final String SETTINGS_DEPOSITS_TERMS_CONDITIONS = SETTINGS_DEPOSITS_LANDING_PAGE + ":tandc";
	    public static final String SETTINGS_CREATE_PIN_FORM = SETTINGS_LANDING_PAGE + ":createpin";
	    public static final String SETTINGS_CHANGE_PIN_FORM = SETTINGS_LANDING_PAGE + ":changepin";
	    public static final String TOOLS_LANDING_PAGE = "m:and:tools";
	    public static final String SAVINGS_CALCULATOR = TOOLS_LANDING_PAGE + ":savecalc";
	    public static final String TIP_BILL_SPLITTING_CALCULATOR = TOOLS_LANDING_PAGE + ":tipcalc";
	    public static final String MORTGAGE_CALCULATOR = TOOLS_LANDING_PAGE + ":mortcalc";
	    public static final String LOAN_CALCULATOR = TOOLS_LANDING_PAGE + ":loancalc";
	    public static final String CURRENCY_CONVERTER = TOOLS_LANDING_PAGE + ":currencyconv";
	    /**
	     * Built from CURRENCY_CONVERTER, giving "m:and:tools:currencyconv:selcurrency".
	     */
	    public static final String SELECT_CURRENCY = CURRENCY_CONVERTER + ":selcurrency";

	    /**
	     * Each transfer form (ACH, internal, m2m) has a pair of suffixed names. The
	     * *_CONFIRM_TRANSFER constant ends in ":review" and *_CONFIRMATION_TRANSFER ends in
	     * ":confirm"; for example, INTERNAL_CONFIRM_TRANSFER is "m:and:trnsfr:form:review".
	     */
	    public static final String ACH_TRANSFERS_FORM = "m:and:trnsfr:achform";
	    public static final String ACH_CONFIRMATION_TRANSFER = ACH_TRANSFERS_FORM + ":confirm";
	    public static final String ACH_CONFIRM_TRANSFER = ACH_TRANSFERS_FORM + ":review";
	    public static final String INTERNAL_TRANSFERS_FORM = "m:and:trnsfr:form";
	    public static final String INTERNAL_CONFIRMATION_TRANSFER = INTERNAL_TRANSFERS_FORM + ":confirm";
	    public static final String INTERNAL_CONFIRM_TRANSFER = INTERNAL_TRANSFERS_FORM + ":review";
	    public static final String INTERNAL_SELECT_FROM_ACCOUNT = INTERNAL_TRANSFERS_FORM + ":selectfrom";
	    public static final String INTERNAL_SELECT_TO_ACCOUNT = INTERNAL_TRANSFERS_FORM + ":selectto";
	    public static final String M2M_TRANSFERS_FORM = "m:and:trnsfr:m2mform";
	    /**
	     * The account-management names are full literals, not built from M2M_TRANSFERS_FORM, so
	     * they contain ":accntmngmnt" rather than ":m2mform".
	     */
	    public static final String M2M_TRANSFER_ACCOUNTS_LIST = "m:and:trnsfr:accntmngmnt";
	    public static final String M2M_TRANSFER_ACCOUNTS_ADD_PERSONAL = "m:and:trnsfr:accntmngmnt:addm2mpersonal";
	    /**
	     * The enhanced variants insert ":em" before the final segment of the matching plain name.
	     */
	    public static final String M2M_TRANSFER_ACCOUNTS_ADD_PERSONAL_ENHANCED = "m:and:trnsfr:accntmngmnt:em:addm2mpersonal";
	    public static final String M2M_TRANSFER_ACCOUNTS_ADD_BUSINESS = "m:and:trnsfr:accntmngmnt:addm2mbusiness";
	    public static final String M2M_TRANSFER_ACCOUNTS_ADD_BUSINESS_ENHANCED = "m:and:trnsfr:accntmngmnt:em:addm2mbusiness";
	    /**
	     * Shares the ":review" ending with the form constants but sits under
	     * ":accntmngmnt:addextaccnt".
	     */
	    public static final String M2M_TRANSFER_ACCOUNTS_ADD_CONFIRM = "m:and:trnsfr:accntmngmnt:addextaccnt:review";
	    public static final String M2M_CONFIRMATION_TRANSFER = M2M_TRANSFERS_FORM + ":confirm";
	    public static final String M2M_CONFIRM_TRANSFER = M2M_TRANSFERS_FORM + ":review";
	    public static final String M2M_SELECT_FROM_ACCOUNT = M2M_TRANSFERS_FORM + ":selectfrom";
	    public static final String M2M_SELECT_TO_ACCOUNT = M2M_TRANSFERS_FORM + ":selectto";

	    // ACCOUNT LANDING PAGE
	    public static final String ACCOUNT_SUMMARY = "m:and:accntsum";

	    // ACCOUNT DETAILS
	    public static final String ACCOUNT_DETAILS = "m:and:accntdet";
	    /**
	     * Names built from ACCOUNT_DETAILS. The make-payment ones append several segments in one
	     * suffix; for example, ACCOUNT_MAKE_PAYMENT_CONFIRM is "m:and:accntdet:mkpmt:form:review".
	     */
	    public static final String ENHANCED_ACCOUNT_DETAILS = ACCOUNT_DETAILS+":enhanced";
	    public static final String ACCOUNT_DETAILS_CURRENT_VS_AVAILABLE_BAL_INFO = ACCOUNT_DETAILS +":cntbalfaq";
	    public static final String ACCOUNT_DETAILS_CONSUMER_LOAN_INFO = ACCOUNT_DETAILS + ":conloanfaq";
	    public static final String ACCOUNT_MAKE_PAYMENT_DETAILS = ACCOUNT_DETAILS +":mkpmtdetails";
	    public static final String ACCOUNT_MAKE_PAYMENT_DETAILS_AMOUNT = ACCOUNT_DETAILS +":mkpmt:form";
	    public static final String ACCOUNT_MAKE_PAYMENT_DETAILS_FROM = ACCOUNT_DETAILS +":mkpmt:form:selectfrom";
	    public static final String ACCOUNT_MAKE_PAYMENT_CONFIRM = ACCOUNT_DETAILS +":mkpmt:form:review";
	    public static final String ACCOUNT_MAKE_PAYMENT_CONFIRMATION = ACCOUNT_DETAILS +":mkpmt:form:confirm";

	    // DEPOSITS
	    public static final String DEPOSITS_LANDING_PAGE = "m:and:mobdep";
	    /**
	     * The deposit flow nests two levels: NEW_DEPOSIT_CHECK_FRONT resolves to
	     * "m:and:mobdep:newdep:chkfront".
	     */
	    public static final String DEPOSIT_TOMBSTONE = DEPOSITS_LANDING_PAGE + ":tombstone";
	    public static final String DEPOSIT_ENROLLMENT = DEPOSITS_LANDING_PAGE + ":enrollment";
	    public static final String VIEW_DEPOSITS = DEPOSITS_LANDING_PAGE + ":viewdep";
	    public static final String VIEW_DEPOSIT_DETAILS = VIEW_DEPOSITS + ":details";
	    public static final String NEW_DEPOSIT = DEPOSITS_LANDING_PAGE + ":newdep";
	    public static final String NEW_DEPOSIT_SELECT_ACCOUNT = NEW_DEPOSIT + ":selectaccnt";
	    public static final String NEW_DEPOSIT_CHECK_FRONT = NEW_DEPOSIT + ":chkfront";
	    public static final String NEW_DEPOSIT_CHECK_BACK = NEW_DEPOSIT + ":chkback";
	    public static final String REVIEW_DEPOSIT = NEW_DEPOSIT + ":review";
	    public static final String DEPOSIT_CONFIRMATION = NEW_DEPOSIT + ":confirm";
	    /**
	     * Literal names. The second equals DEPOSITS_LANDING_PAGE + ":tandc", while the first does
	     * not sit under the deposits path.
	     */
	    public static final String DEPOSIT_SERVICE_FEE = "m:and:mob:servicefee";
	    public static final String DEPOSIT_TERMS_CONDITIONS = "m:and:mobdep:tandc";

	    // CREDIT CARDS
	    public static final String CREDIT_CARD_MAIN = "m:and:cc";
	    /**
	     * This value ends with a colon, so names built from it append bare suffixes:
	     * CREDIT_CARD_APPLICATION_REVIEW is "m:and:cc:apply:summary". A suffix that starts with
	     * ":" would produce a doubled colon here.
	     */
	    public static final String CREDIT_CARD_APPLICATION = CREDIT_CARD_MAIN + ":apply:";
	    public static final String CREDIT_CARD_APPLICATION_DISCLOSURE = CREDIT_CARD_MAIN + ":nfcuccappdisclosure";
	    /**
	     * Card management hangs off ACCOUNT_DETAILS rather than CREDIT_CARD_MAIN, giving
	     * "m:and:accntdet:manage:credit".
	     */
	    public static final String CREDIT_CARD_MANAGE_HOME = ACCOUNT_DETAILS + ":manage:credit";
	    public static final String CREDIT_CARD_APPLICATION_REVIEW = CREDIT_CARD_APPLICATION + "summary";
	    public static final String CREDIT_CARD_CO_APPLICANT = CREDIT_CARD_APPLICATION + "coapp";
	    public static final String CREDIT_CARD_AUTO_APPROVED = CREDIT_CARD_MAIN + ":autoapprove";
	    public static final String CREDIT_CARD_EAUTH_DISCLOSURE = CREDIT_CARD_MAIN + ":eauthdisclosure";
	    public static final String CREDIT_CARD_DECLINED = CREDIT_CARD_MAIN + ":declined";
	    public static final String CREDIT_CARD_ELIGIBILITY_DENIAL = CREDIT_CARD_MAIN + ":eligibilitydenied";
	    public static final String CREDIT_CARD_UNDER_REVIEW = CREDIT_CARD_MAIN + ":appreview";

	    // DEBIT CARDS
	    public static final String DEBIT_CARD_MANAGE_HOME = ACCOUNT_DETAILS + ":manage:debit";
	    /**
	     * Debit-card names add a flow segment (":new", ":replace", ":activate" or ":pin") and then
	     * the step to "m:and:accntdet:manage:debit"; for example, DEBIT_CARD_REVIEW_PIN is
	     * "m:and:accntdet:manage:debit:pin:review".
	     */
	    public static final String DEBIT_CARD_VERIFY_ADDRESS = DEBIT_CARD_MANAGE_HOME + ":verifyaddress";
	    public static final String DEBIT_CARD_MANAGE_NEW_CARD = DEBIT_CARD_MANAGE_HOME + ":replace:reason";
	    public static final String DEBIT_CARD_REQUEST_CARD = DEBIT_CARD_MANAGE_HOME + ":new:cardtype";
	    public static final String DEBIT_CARD_CONFIRM_NEW = DEBIT_CARD_MANAGE_HOME + ":new:confirm";
	    public static final String DEBIT_CARD_CREATE_PIN_NEW = DEBIT_CARD_MANAGE_HOME + ":new:createpin";
	    public static final String DEBIT_CARD_CREATE_PIN_CONFIRM_NEW = DEBIT_CARD_MANAGE_HOME + ":new:createpin:confirm";
	    public static final String DEBIT_CARD_NEW_CARD_ACCOUNT_SELECTION = DEBIT_CARD_MANAGE_HOME + ":new:selectaccnt";
	    public static final String DEBIT_CARD_REVIEW_NEW = DEBIT_CARD_MANAGE_HOME + ":new:review";
	    public static final String DEBIT_CARD_SHIPPING_SELECTION_NEW = DEBIT_CARD_MANAGE_HOME + ":new:shippingoption";
	    public static final String DEBIT_CARD_SHIPPING_PAYMENT_NEW = DEBIT_CARD_MANAGE_HOME + ":new:shippingoption:accnt";
	    public static final String DEBIT_CARD_REPLACE_CARD = DEBIT_CARD_MANAGE_HOME + ":replace:cardtype";
	    public static final String DEBIT_CARD_REVIEW_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:review";
	    public static final String DEBIT_CARD_CREATE_PIN_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:createpin";
	    public static final String DEBIT_CARD_CREATE_PIN_CONFIRM_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:createpin:confirm";
	    public static final String DEBIT_CARD_SHIPPING_SELECTION_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:shippingoption";
	    public static final String DEBIT_CARD_SHIPPING_PAYMENT_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:shippingoption:accnt";
	    public static final String DEBIT_CARD_CONFIRM_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:confirm";
	    public static final String DEBIT_CARD_SELECT_CARD_REPLACE = DEBIT_CARD_MANAGE_HOME + ":replace:selectcard";
	    public static final String DEBIT_CARD_SELECT_CARD_ACTIVATE = DEBIT_CARD_MANAGE_HOME + ":activate:selectcard";
	    public static final String DEBIT_CARD_ACTIVATE = DEBIT_CARD_MANAGE_HOME + ":activate:activatecard";
	    public static final String DEBIT_CARD_ACTIVATE_CONFIRM = DEBIT_CARD_MANAGE_HOME + ":activate:activatecard:confirm";
	    public static final String DEBIT_CARD_SELECT_CARD_PIN = DEBIT_CARD_MANAGE_HOME + ":pin:selectcard";
	    public static final String DEBIT_CARD_REVIEW_PIN = DEBIT_CARD_MANAGE_HOME + ":pin:review";
	    public static final String DEBIT_CARD_CREATE_PIN_PIN = DEBIT_CARD_MANAGE_HOME + ":pin:createpin";
	    public static final String DEBIT_CARD_CREATE_PIN_CONFIRM_PIN = DEBIT_CARD_MANAGE_HOME + ":pin:createpin:confirm";
	    public static final String DEBIT_CARD_CONFIRM_PIN = DEBIT_CARD_MANAGE_HOME + ":pin:confirm";

	    /**
	     * Rewards names are built from CREDIT_CARD_MANAGE_HOME; for example, CASH_REWARDS_HISTORY
	     * is "m:and:accntdet:manage:credit:cashrewards:redeemhistory".
	     */
	    public static final String POINTS_REWARDS_MANAGEMENT = CREDIT_CARD_MANAGE_HOME +":pointsrewards";
	    public static final String POINTS_REWARDS_HISTORY = CREDIT_CARD_MANAGE_HOME +":pointsrewards:redeemhistory";
	    public static final String CASH_REWARDS_MANAGEMENT = CREDIT_CARD_MANAGE_HOME +":cashrewards";
	    public static final String CASH_REWARDS_HISTORY = CREDIT_CARD_MANAGE_HOME +":cashrewards:redeemhistory";
	    public static final String CASH_REWARDS_REDEMPTION_REVIEW = CREDIT_CARD_MANAGE_HOME +":cashrewards:review";
	    public static final String CASH_REWARDS_REDEMPTION_CONFIRM = CREDIT_CARD_MANAGE_HOME +":cashrewards:confirm";

	    //BILL PAYMENT
	    public static final String BILL_PAY_LANDING_PAGE = "m:and:bp";
	    public static final String BILL_PAY_TOMBSTONE = BILL_PAY_LANDING_PAGE + ":tombstone";
	    public static final String BILL_PAY_MAKE_PAYMENT_SELECT_FROM_ACCOUNT =	BILL_PAY_LANDING_PAGE + ":makepay:selectfrom";
	    public static final String BILL_PAY_MAKE_PAYMENT_SELECT_TO_ACCOUNT = BILL_PAY_LANDING_PAGE + ":makepay:selectto";
	    public static final String BILL_PAY_MAKE_PAYMENT = BILL_PAY_LANDING_PAGE + ":makepay";
	    /**
	     * Built from BILL_PAY_MAKE_PAYMENT, so it resolves to "m:and:bp:makepay:review".
	     */
	    public static final String BILL_PAY_CONFIRM_PAYMENT = BILL_PAY_MAKE_PAYMENT + ":review";
	    public static final String BILL_PAY_CONFIRMATION_OF_PAYMENT = BILL_PAY_MAKE_PAYMENT + ":confirm";
	    public static final String BILL_PAY_ADD_BILLER = BILL_PAY_LANDING_PAGE + ":addbiller";
	    /**
	     * Add-person names nest under the add-biller page; for example,
	     * BILL_PAY_ADD_PERSON_DETAILS is "m:and:bp:addbiller:addperson:details".
	     */
	    public static final String BILL_PAY_ADD_PERSON = BILL_PAY_ADD_BILLER + ":addperson";
	    public static final String BILL_PAY_ADD_PERSON_DETAILS= BILL_PAY_ADD_PERSON+ ":details";
	    public static final String BILL_PAY_ADD_PERSON_PHONE_SELECT =BILL_PAY_ADD_PERSON+ ":phone";
	    public static final String BILL_PAY_ADD_PERSON_ADDRESS_SELECT =BILL_PAY_ADD_PERSON+ ":address";
	    public static final String BILL_PAY_SUGGESTED_BILLERS= BILL_PAY_ADD_BILLER+ ":suggestedbillers";
	    public static final String BILL_PAY_ADD_COMPANY_SEARCH = BILL_PAY_ADD_BILLER+ ":addcompany:search";
	    public static final String BILL_PAY_ADD_COMPANY_RESULTS = BILL_PAY_ADD_BILLER+ ":addcompany:results";
	    public static final String BILL_PAY_ADD_COMPANY_ACCOUNT_INFO = BILL_PAY_ADD_BILLER+ ":addcompany:accountinfo";
	    public static final String BILL_PAY_ADD_COMPANY_DETAILS = BILL_PAY_ADD_BILLER+ ":addcompany:enterdetails";
	    public static final String BILL_PAY_ADD_BILLER_CONFIRMATION = BILL_PAY_ADD_BILLER+":confirmmodal";

	    public static final String BILL_PAY_EDIT_BILLER = BILL_PAY_LANDING_PAGE + ":editbiller";
	    /**
	     * A literal suffix on the landing page, not built from BILL_PAY_EDIT_BILLER, ending in
	     * ":confirmmodal".
	     */
	    public static final String BILL_PAY_DELETE_BILLER = BILL_PAY_LANDING_PAGE + ":deletebiller:confirmmodal";
	    public static final String BILL_PAY_ENROLLMENT = BILL_PAY_LANDING_PAGE + ":enroll";
	    public static final String BILL_PAY_INELIGIBLE=	BILL_PAY_LANDING_PAGE + ":ineligible";
	    public static final String PENDING_PAYMENT_LIST_VIEW = BILL_PAY_LANDING_PAGE +":pendingpay:list";
	    public static final String PENDING_PAYMENT_CAL_VIEW = BILL_PAY_LANDING_PAGE + ":pendingpay:calendar";
	    public static final String PENDING_PAYMENT_DETAILS = BILL_PAY_LANDING_PAGE+":pendingpay:details";
	    public static final String BILL_PAY_PAYMENT_ACTIVITY = BILL_PAY_LANDING_PAGE + ":payactivity";

	    /**
	     * BILL_PAY_GET_STARTED is declared on the next line, so this name spells out ":getstarted"
	     * itself instead of referencing it.
	     */
	    public static final String BILL_PAY_SELECT_ACCOUNT = BILL_PAY_LANDING_PAGE + ":getstarted:selectaccount";
	    public static final String BILL_PAY_GET_STARTED	= BILL_PAY_LANDING_PAGE +":getstarted";
	    public static final String VIEW_BILLERS = BILL_PAY_LANDING_PAGE+ ":viewbiller";
	    public static final String VIEW_BILLER_DETAILS = VIEW_BILLERS+":details";


	    /**
	     * Generic account pickers with no flow segment, separate from flow-specific names such as
	     * INTERNAL_SELECT_FROM_ACCOUNT.
	     */
	    public static final String SELECT_FROM_ACCOUNT = "m:and:selectfrom";
	    public static final String SELECT_TO_ACCOUNT = "m:and:selectto";
	    
	    public static final String TRANSFER_LANDING = "m:and:trnsfr";
	    /**
	     * Resolves to "m:and:trnsfr:reviewschtrnsfr".
	     */
	    public static final String TRANSFER_REVIEW_FUTURE = TRANSFER_LANDING +":reviewschtrnsfr";

	    // LOCATIONS
	    public static final String LOCATIONS_MAP_VIEW = "m:and:locat:map";
	    /**
	     * All location names are literals sharing the "m:and:locat" prefix.
	     */
	    public static final String LOCATIONS_LIST_VIEW = "m:and:locat:list";
	    public static final String LOCATIONS_DETAILS = "m:and:locat:details";
	    public static final String LOCATIONS_FAVORITES = "m:and:locat:favorites";

	    public static final String LOCATIONS_FILTER_VIEW = "m:and:locat:filter";
	    
	    // INTEREST RATES
	    public static final String ALL_RATES = "m:and:rates:all";
	    public static final String RATES_FEATURED = "m:and:rates:featured";
	    public static final String RATES_DETAILS = "m:and:rates:details";
	    /**
	     * Built from ALL_RATES, giving "m:and:rates:all:catview".
	     */
	    public static final String ALL_RATES_CATEGORY_VIEW = ALL_RATES + ":catview";
	    
	    //Balance Transfers
	    public static final String BALANCE_TRANSFER_FORM = "m:and:trnsfr:baltransfer";
	    public static final String BALANCE_TRANSFER_NO_CARD = BALANCE_TRANSFER_FORM +"nocard";
	    /**
	     * Resolves to "m:and:trnsfr:baltransfer:selectcreditcard".
	     */
	    public static final String BALANCE_TRANSFER_SELECT_CARD = BALANCE_TRANSFER_FORM +":selectcreditcard";
	    public static final String BALANCE_TRANSFER_REVIEW = BALANCE_TRANSFER_FORM +":review";
	    public static final String BALANCE_TRANSFER_CONFIRM = BALANCE_TRANSFER_FORM +":confirm";
}
