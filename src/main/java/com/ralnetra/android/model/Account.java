package com.ralnetra.android.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetra.android.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents an account.
 */
@SuppressLint("SimpleDateFormat")
public class Account implements Parcelable {
    
    /** The formatter for currency. */
    private static DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");

    /** The format for dates coming from the server */
    private static SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

    /** The format for dates that need to be converted to date with no day (MM-yyyy) */
    private static SimpleDateFormat fromMonthYear = new SimpleDateFormat("MM-yyyy");

    /** Display format for month/year only date */
    private static SimpleDateFormat monthYear = new SimpleDateFormat("M/yyyy");

    /** The Date Format */
    private static DateFormat format;

    /** The status of the account. */
    public static enum AccountStatus implements Parcelable {
        /** The pending status. */
        Pending,

        /** The active status. */
        Active;

        /** The parcelable creator. */
        public static final Parcelable.Creator<AccountStatus> CREATOR = new Parcelable.Creator<AccountStatus>() {
            public AccountStatus createFromParcel(Parcel in) {
                // The name written by writeToParcel is read back with valueOf, so renaming a
                // constant changes what is stored, and a name that matches no constant throws
                // IllegalArgumentException.
                return AccountStatus.valueOf(in.readString());
            }

            public AccountStatus[] newArray(int size) {
                return new AccountStatus[size];
            }
        };

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The name is written rather than the ordinal, so reordering the constants does not
            // change how a value reads back.
            dest.writeString(name());
        }
    }
    
    /** The joint status. */
    public static enum JointStatus implements Parcelable {
        /**
         * Only the names P and S are accepted when reading from a parcel; valueOf rejects anything
         * else.
         */
        P,

        S;

        /** The parcelable creator. */
        public static final Parcelable.Creator<JointStatus> CREATOR = new Parcelable.Creator<JointStatus>() {
            public JointStatus createFromParcel(Parcel in) {
                // The value is read by name, so it must match a constant exactly, including case.
                return JointStatus.valueOf(in.readString());
            }

            public JointStatus[] newArray(int size) {
                return new JointStatus[size];
            }
        };

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(name());
        }
    }
    

    /** The unique id for the account. */
    public String accountId;

    /** The primary printed id for the account. */
    public String accountNumber;

    /** The product name for the account. */
    public String productName;

    /** The account nick name for the account. */
    public String nickname;

    /** The owner for the account. */
    public String accountOwner;

    /** A flag indicating whether the account is third party. */
    public boolean isThirdParty = false;

    /** The {@link AccountStatus} status for the account. */
    public AccountStatus accountStatus;

    /** The routing number for the account. */
    public String routingNumber;

    /** The financial institution name for the account. */
    public String fiName;

    /** The {@link JointStatus} for the account. */
    public JointStatus jointStatus;

    /** The {@link ProductGroup} for the account. */
    public ProductGroup productGroup;

    /** The category for the account. */
    public String accountCategory;

    /** The current balance for the account. */
    public double currentBalance;

    /** The available balance for the account. */
    public double availableBalance;
    
    /** The available credit balance */
    public double availableCredit;

    /** A flag indicating whether the account should display details. */
    public boolean displayAccountDetail = true;

    /** The payment due date for the account. */
    public String paymentDate;

    /** The payment due amount for the account. */
    public double paymentAmount;

    /** The date of the last statement for the account. */
    public String lastStatementDate;

    /** The balance of the last statement for the account. */
    public double lastStatementBalance;

    /** The joint owner names for the account. */
    public String[] jointOwnerNames = new String[0];
    
    /** The original opening date for the account */
    public String accountOpeningDate;
    
    /** The secondary categorization for the product */
    public String secondaryCategory;
    
    /** Flag that denotes whether the user can transfer into this account */
    public boolean allowTransferTo = false;

    /** Flag that denotes whether the user can transfer from this account */
    public boolean allowTransferFrom = false;

    /** The recent, pending, or failed transactions for the account. */
    public Transaction[] transactions = new Transaction[0];

    /** The account ids of the accounts this account can transfer to. */
    public String[] allowableTransferToAccts = new String[0];
    
    /** Determines whether or not account is closing */
    public boolean closingStatus = false;
    
    /** The IRA detail for the account. */
    public IraDetail iraDetail;

    /** The navcheck detail for the account. */
    public NavCheckDetails navCheckDetails;

    /** The credit card detail for the account. */
    public CreditCardDetails creditCardDetails;

    /** The loan detail for the account. */
    public LoanDetails loanDetails;

    /** The CD detail for the account. */
    public CdDetail cdDetail;

    /** The equity detail for the account. */
    public EquityDetail equityDetail;
    
    /** The savings detail for the account. */
    public CheckingSavingsDetails checkingSavingsDetail;

    /** The Mortgage detail for the account. */
    public MortgageDetails mortgageDetails;
       
    /** The Reg D transfer count for the account. */
    public int regDTransferCount = -1;
    
    /** The Reg D increment flag for the account. */
    public boolean regDIncrement = false;

    /** The details */
    public List<EnhancedDetailsLineItem> details;

    /** The account type (Member, ACH, etc) */ 
    public AccountType accountType;

    /** Whether the account is eligible for a new card */
    public boolean newCardEligible = false;
    
    /** Whether the account is eligible for a shipping charge */
    public boolean shipChargeEligible = false;
    
    /**
     * Default constructor
     */
    public Account() {
        
    }

    /**
     * Instantiates a new account.
     * 
     * @param in the parcel to read from.
     */
    public Account(Parcel in) {
        // Fields must be read in exactly the order and types that writeToParcel writes them.
        // Adding, removing or reordering a field on one side shifts every later read. Booleans
        // travel as int 1/0, and nested details and enums travel as parcelables. details is not
        // read, so getDetails rebuilds it after unparceling.
        accountId = in.readString();
        accountNumber = in.readString();
        productName = in.readString();
        nickname = in.readString();
        accountOwner = in.readString();
        isThirdParty = in.readInt() == 1;
        // readParcelable returns null where null was written, so accountStatus, jointStatus,
        // productGroup and accountType can come back null. The switch-based methods below then
        // throw NullPointerException.
        accountStatus = in.readParcelable(AccountStatus.class.getClassLoader());
        routingNumber = in.readString();
        fiName = in.readString();
        jointStatus = in.readParcelable(JointStatus.class.getClassLoader());
        productGroup = in.readParcelable(ProductGroup.class.getClassLoader());
        accountCategory = in.readString();
        currentBalance = in.readDouble();
        availableBalance = in.readDouble();
        availableCredit = in.readDouble();
        displayAccountDetail = in.readInt() == 1;
        paymentDate = in.readString();
        paymentAmount = in.readDouble();
        lastStatementDate = in.readString();
        lastStatementBalance = in.readDouble();
        // createStringArray returns null for an array written as null, so the empty-array default
        // can be replaced by null here.
        jointOwnerNames = in.createStringArray();
        accountOpeningDate = in.readString();
        secondaryCategory = in.readString();
        allowTransferTo = in.readInt() == 1;
        allowTransferFrom = in.readInt() == 1;
        // createTypedArray builds each element with Transaction.CREATOR and returns null when null
        // was written.
        transactions = (Transaction[]) in.createTypedArray(Transaction.CREATOR);
        allowableTransferToAccts = in.createStringArray();
        closingStatus = in.readInt() == 1;
        // The detail objects are read in a different order from their field declarations, matching
        // writeToParcel. Any that were null on write come back null.
        mortgageDetails = in.readParcelable(MortgageDetails.class.getClassLoader());
        iraDetail = in.readParcelable(IraDetail.class.getClassLoader());
        navCheckDetails = in.readParcelable(NavCheckDetails.class.getClassLoader());
        loanDetails = in.readParcelable(LoanDetails.class.getClassLoader());
        creditCardDetails = in.readParcelable(CreditCardDetails.class.getClassLoader());
        cdDetail = in.readParcelable(CdDetail.class.getClassLoader());
        checkingSavingsDetail = in.readParcelable(CheckingSavingsDetails.class.getClassLoader());
        equityDetail = in.readParcelable(EquityDetail.class.getClassLoader());
        // Read as a plain int, so the default of -1 survives a round trip unchanged.
        regDTransferCount = in.readInt();
        regDIncrement = in.readInt() == 1;
        accountType = in.readParcelable(AccountType.class.getClassLoader());
        newCardEligible = in.readInt() == 1;
        shipChargeEligible = in.readInt() == 1;
    }

    /**
     * Parcelable creator for {@link Account} class.
     */
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        /**
         * {@inheritDoc}
         */
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        /**
         * {@inheritDoc}
         */
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // This order and these types define the parcel layout that Account(Parcel) reads back, so
        // the two must change together. details and the static formatters are not written.
        out.writeString(accountId);
        out.writeString(accountNumber);
        out.writeString(productName);
        out.writeString(nickname);
        out.writeString(accountOwner);
        out.writeInt(isThirdParty ? 1 : 0);
        out.writeParcelable(accountStatus, flags);
        out.writeString(routingNumber);
        out.writeString(fiName);
        out.writeParcelable(jointStatus, flags);
        out.writeParcelable(productGroup, flags);
        out.writeString(accountCategory);
        out.writeDouble(currentBalance);
        out.writeDouble(availableBalance);
        out.writeDouble(availableCredit);
        out.writeInt(displayAccountDetail ? 1 : 0);
        out.writeString(paymentDate);
        out.writeDouble(paymentAmount);
        out.writeString(lastStatementDate);
        out.writeDouble(lastStatementBalance);
        out.writeStringArray(jointOwnerNames);
        out.writeString(accountOpeningDate);
        out.writeString(secondaryCategory);
        out.writeInt(allowTransferTo ? 1 : 0);
        out.writeInt(allowTransferFrom ? 1 : 0); 
        // writeTypedArray calls each Transaction's writeToParcel, which omits displayDate, so
        // display dates are recomputed after unparceling.
        out.writeTypedArray(transactions, flags);
        out.writeStringArray(allowableTransferToAccts);
        out.writeInt(closingStatus ? 1 : 0);
        out.writeParcelable(mortgageDetails, flags);
        out.writeParcelable(iraDetail, flags);
        out.writeParcelable(navCheckDetails, flags);
        out.writeParcelable(loanDetails, flags);
        out.writeParcelable(creditCardDetails, flags);
        out.writeParcelable(cdDetail, flags);
        out.writeParcelable(checkingSavingsDetail, flags);
        out.writeParcelable(equityDetail, flags);
        out.writeInt(regDTransferCount);
        out.writeInt(regDIncrement ? 1 : 0);
        out.writeParcelable(accountType, flags);
        out.writeInt(newCardEligible ? 1 : 0);
        out.writeInt(shipChargeEligible ? 1 : 0);
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Account [accountId=");
        builder.append(accountId);
        builder.append(", accountNumber=");
        builder.append(accountNumber);
        builder.append(", productName=");
        builder.append(productName);
        builder.append(", nickname=");
        builder.append(nickname);
        builder.append(", accountOwner=");
        builder.append(accountOwner);
        builder.append(", isThirdParty=");
        builder.append(isThirdParty);
        builder.append(", AccountStatus=");
        builder.append(accountStatus);
        builder.append(", routingNumber=");
        builder.append(routingNumber);
        builder.append(", fiName=");
        builder.append(fiName);
        builder.append(", jointStatus=");
        builder.append(jointStatus);
        builder.append(", productGroup=");
        builder.append(productGroup);
        builder.append(", accountCategory=");
        builder.append(accountCategory);
        builder.append(", currentBalance=");
        builder.append(currentBalance);
        builder.append(", availableBalance=");
        builder.append(availableBalance);
        builder.append(", availableCredit=");
        builder.append(availableCredit);
        builder.append(", displayAccountDetail=");
        builder.append(displayAccountDetail);
        builder.append(", paymentDate=");
        builder.append(paymentDate);
        builder.append(", paymentAmount=");
        builder.append(paymentAmount);
        builder.append(", lastStatementDate=");
        builder.append(lastStatementDate);
        builder.append(", lastStatementBalance=");
        builder.append(lastStatementBalance);
        builder.append(", secondaryCategory=");
        builder.append(secondaryCategory);
        builder.append(", allowTransferTo=");
        builder.append(allowTransferTo);
        builder.append(", allowTransferFrom=");
        builder.append(allowTransferFrom);
        builder.append(", closingStatus=");
        builder.append(closingStatus);
        builder.append(", cdDetail=");
        builder.append(cdDetail);
        builder.append(", transactions=");
        builder.append(Arrays.toString(transactions));
        // This field's label and value are joined with + before appending, which gives the same
        // output as the separate appends around it.
        builder.append(", allowableTransferToAccts="
                + Arrays.toString(allowableTransferToAccts));
        builder.append(", mortgageDetails=");
        builder.append(mortgageDetails);
        builder.append(", regDTransferCount=");
        builder.append(regDTransferCount);
        builder.append(", regDIncrement=");
        builder.append(regDIncrement);
        builder.append(", accountType=");
        builder.append(accountType);
        builder.append(", newCardEligible=");
        builder.append(newCardEligible);
        builder.append(", shipChargeEligible=");
        builder.append(shipChargeEligible);
        // super.toString() appends Object's class name and identity hash, so two equal accounts
        // still print differently.
        builder.append(", toString()=");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Only accountId feeds the hash, matching equals. A null id hashes to 31 (31 * 1 + 0), and
        // an id whose hash is h gives 31 + h.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((accountId == null) ? 0 : accountId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is accountId alone, so accounts with the same id are equal even if balances or
        // details differ, and two accounts with null ids are equal to each other.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass() rather than instanceof means a subclass instance never equals
        // a plain Account.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Account other = (Account) obj;
        if (accountId == null) {
            if (other.accountId != null) {
                return false;
            }
        } else if (!accountId.equals(other.accountId)) {
            return false;
        }
        return true;
    }
    
    /**
     * Gets the display name of the account.
     * 
     * @return the display name of the account.
     */
    public String getDisplayName() {
        // Member accounts show the owner and ACH accounts the institution name. Any other type,
        // including a null accountType, shows the nickname, falling back to productName when the
        // nickname is null or empty. The == comparisons mean a null accountType causes no
        // exception.
        return (accountType == AccountType.Member) ? accountOwner : ((accountType == AccountType.ACH) ? fiName : (!TextUtils.isEmpty(nickname) ? nickname : productName));
    }
    
    /**
     * Gets the display name with full account number of the account.
     * 
     * @return the display name with full account number of the account.
     */
    public String getDisplayNameWithAccountNumber() {
        // String concatenation prints null as "null", so a missing name or accountNumber shows up
        // literally in the result.
        return getDisplayName() + " - " + accountNumber;
    }
    
    /**
     * Gets the financial institution name with full account number of the account.
     * 
     * @return the financial institution name with full account number of the account.
     */
    public String getACHDisplayNameWithAccountNumber() {
        return fiName + " - " + accountNumber;
    }
    
    /**
     * Gets the account owner with full account number of the account.
     * 
     * @return the account owner with full account number of the account.
     */
    public String getM2MDisplayNameWithAccountNumber() {
        return accountOwner + " - " + accountNumber;
    }

    /**
     * Determines which balance value to return for displaying in the app based
     * on the product group
     * 
     * @return The proper balance value based on the product group
     */
    public double getDisplayBalance() {
        double returnBalance;
        // productGroup must be non-null. Savings-type groups SH, SK, OS, SC and IR report
        // availableBalance; every other group reports currentBalance. SC and IR are separate cases
        // with the same result.
        switch (productGroup) {
            case SH:
            case SK:
            case OS:
                returnBalance = availableBalance;
                break;
            case SC:
                returnBalance = availableBalance;
                break;
            case IR:
                returnBalance = availableBalance;
                break;
            default:
                returnBalance = currentBalance;
                break;
        }
        return returnBalance;
    }

    /**
     * Checks if an account can have its details displayed
     * 
     * @return True/False
     */
    public boolean canDisplayAccountDetails() {
        boolean returnValue;
        // Returns true for the groups listed. Of these, MT and HE have no case in getDetails, so
        // their details list is empty. productGroup must be non-null.
        switch (productGroup) {
            case SH:
            case SK:
            case OS:
            case SC:
            case IR:
            case NV:
            case VS:
            case MC:
            case IL:
            case MT:
            case HE:
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    /**
     * Determines which balance value to return for displaying in the app based
     * on the product group, for transferring from an account
     * 
     * @return The proper balance value based on the product group
     */
    public double getTransferFromDisplayBalance() {
        double returnBalance;
        // For the transfer-from picker, cards VS and MC show availableCredit and HE shows
        // availableBalance. All other groups use getDisplayBalance, so a null productGroup throws
        // here as well.
        switch (productGroup) {
            case VS:
            case MC:
                returnBalance = availableCredit;
                break;
            case HE:
                returnBalance = availableBalance;
                break;
            default:
                returnBalance = getDisplayBalance();
                break;
        }
        return returnBalance;
    }

    /**
     * Determines which label value to return for displaying in the app based on
     * the product group
     * 
     * @return The proper label value based on the product group
     */
    public int getDisplayLabelResourceId() {
        int resId;
        // This parallels getDisplayBalance: SH, SK and OS get the available-balance label, SC and
        // IR the plain balance label, and everything else the current-balance label. The return
        // value is a string resource id, not text.
        switch (productGroup) {
            case SH:
            case SK:
            case OS:
                resId = R.string.available_balance_description_text;
                break;
            case SC:
                resId = R.string.balance_description_text;
                break;
            case IR:
                resId = R.string.balance_description_text;
                break;
            default:
                resId = R.string.current_balance_description_text;
                break;
        }
        return resId;
    }

    /**
     * Determines which label value to return for displaying in the app based on
     * the product group, for displaying the label on the account selection for transfer
     * from an account
     * 
     * @return The proper label value based on the product group
     */
    public int getTransferFromDisplayLabelResourceId() {
        int returnResId;
        // VS, MC and HE take the credit-line label, the same groups that
        // getTransferFromDisplayBalance treats specially. Other groups defer to
        // getDisplayLabelResourceId.
        switch (productGroup) {
            case VS:
            case MC:
            case HE:
                returnResId = R.string.credit_line_available_text;
                break;
            default:
                returnResId = getDisplayLabelResourceId();
                break;
        }
        return returnResId;
    }

    /**
     * Checks if an account is a user credit card
     * 
     * @return Whether or not an account is a user credit card
     */
    public boolean isCreditCard() {
        // Unlike the switch-based methods, this uses ==, so a null productGroup returns false
        // instead of throwing.
        return (productGroup == ProductGroup.VS || productGroup == ProductGroup.MC);
    }

    /**
     * Checks if the an account can display the transtype for its transactions
     * 
     * @return true if the account can display the transtype for its
     *         transactions.
     */
    public boolean canDisplayTransactionTransType() {
        boolean canDisplayTransactionTransType = false;
        // Only SH, SK and OS allow the transaction type to be shown. A null productGroup throws
        // NullPointerException.
        switch (productGroup) {
            case SH:
            case SK:
            case OS:
                canDisplayTransactionTransType = true;
                break;
            default:
                canDisplayTransactionTransType = false;
                break;
        }
        return canDisplayTransactionTransType;
    }
    
    /**
     * Gets the Enhanced Transaction details specific to the account type
     * 
     * @param context The context
     * @return the list of details
     */
    public List<EnhancedDetailsLineItem> getDetails(Context context) {

        // details is built once and then cached, so later calls return the same list whatever
        // context is passed; a locale change is not reflected until details is set back to null.
        // The list is assigned before the switch, so if building throws partway (for instance on a
        // null detail object), the partly filled list stays cached and is returned by the next
        // call.
        if (details == null) {
            details = new ArrayList<EnhancedDetailsLineItem>();
            // This fetches the context's locale short date format. The field is static, so every
            // account's first build replaces it, and all accounts share whichever format was
            // fetched last.
            format = android.text.format.DateFormat.getDateFormat(context);

            // productGroup must be non-null, because switching on a null enum throws
            // NullPointerException. Each group needs its own detail object: checkingSavingsDetail
            // for SH, SK and OS, cdDetail for SC, iraDetail for IR, navCheckDetails for NV,
            // creditCardDetails for VS and MC, and loanDetails for IL. Groups with no case here,
            // such as MT and HE, leave the list empty even though canDisplayAccountDetails accepts
            // them.
            switch (productGroup) {

                case SH:
                case SK:
                case OS: {

                    // For SH, SK and OS, checkingSavingsDetail must be non-null. Its own
                    // lastStatementBalance, lastStatementDate and jointOwnerNames are shown, not
                    // the account-level fields with the same names.
                    EnhancedDetailsLineItem availBalance = new EnhancedDetailsLineItem();
                    availBalance.valueOne = context.getString(R.string.available_balance_description_text);
                    // "$#,##0.00" always prints two decimals and groups thousands: 1234.5 gives
                    // "$1,234.50", 0 gives "$0.00" and -5 gives "-$5.00". Rounding follows
                    // DecimalFormat's default, half-even.
                    availBalance.valueTwo = currencyFormatter.format(availableBalance);
                    details.add(availBalance);
                    
                    EnhancedDetailsLineItem curAvgBalance = new EnhancedDetailsLineItem();
                    curAvgBalance.valueOne = context.getString(R.string.enhanced_details_average_daily_balance);
                    curAvgBalance.valueTwo = currencyFormatter.format(checkingSavingsDetail.currentAverageBalance);
                    details.add(curAvgBalance);

                    EnhancedDetailsLineItem curBalance = new EnhancedDetailsLineItem();
                    curBalance.valueOne = context.getString(R.string.current_balance_description_text);
                    curBalance.valueTwo = currencyFormatter.format(currentBalance);
                    details.add(curBalance);

                    EnhancedDetailsLineItem stmtBalance = new EnhancedDetailsLineItem();
                    stmtBalance.valueOne = context.getString(R.string.creditcard_details_last_statement_balance_label_text);
                    stmtBalance.valueTwo = currencyFormatter.format(checkingSavingsDetail.lastStatementBalance);
                    details.add(stmtBalance);

                    EnhancedDetailsLineItem stmtDate = new EnhancedDetailsLineItem();
                    String date;
                    try {
                        // Catching Exception rather than ParseException also covers a null
                        // lastStatementDate, so a missing or malformed date shows the
                        // not-available text. The server pattern is yyyy-MM-dd. SimpleDateFormat
                        // is lenient by default, so an out-of-range month or day rolls over
                        // instead of failing, and any text after a valid date is ignored.
                        date = format.format(fromSdf.parse(checkingSavingsDetail.lastStatementDate));
                    } catch (Exception e) {
                        date = context.getString(R.string.not_available_text);
                    }
                    stmtDate.valueOne = context.getString(R.string.creditcard_details_last_statement_date_label_text);
                    stmtDate.valueTwo = date;
                    details.add(stmtDate);

                    EnhancedDetailsLineItem jOwners = new EnhancedDetailsLineItem();
                    // For these groups the owners come from checkingSavingsDetail.jointOwnerNames,
                    // not the account-level array used by getJointOwners, and that array must be
                    // non-null. An empty array adds no owners line.
                    if (checkingSavingsDetail.jointOwnerNames.length > 0) {
                        String jointNames = checkingSavingsDetail.jointOwnerNames[0];
                        for (int i = 1; i < checkingSavingsDetail.jointOwnerNames.length; i++) {
                            // The platform line separator is "\n" on Android, so each owner name
                            // appears on its own line.
                            jointNames += System.getProperty("line.separator")
                                    + checkingSavingsDetail.jointOwnerNames[i];
                        }
                        jOwners.valueOne = context.getString(R.string.enhanced_details_joint_owner);
                        jOwners.valueTwo = jointNames;
                        details.add(jOwners);
                    }

                    break;
                }

                case SC: {

                    // A term of zero adds no term line. Terms up to 36 show as months. Longer
                    // terms show as whole years by integer division, so 48 gives "4 years" and 42
                    // gives "3 years", dropping the remaining 6. termType is not consulted, so the
                    // value is always treated as a month count.
                    if (cdDetail.cdTerm != 0) {
                        String term;
                        if (cdDetail.cdTerm <= 36) {
                            term = String.valueOf(cdDetail.cdTerm) + " "
                                    + context.getString(R.string.enhanced_details_months);
                        } else {
                            // Integer division truncates: 120 gives 10 and 100 gives 8.
                            term = String.valueOf(cdDetail.cdTerm/12) + " "
                            + context.getString(R.string.enhanced_details_years);
                        }
                        EnhancedDetailsLineItem lnTerm = new EnhancedDetailsLineItem();
                        lnTerm.valueOne = context.getString(R.string.tools_loan_calc_term_text);
                        lnTerm.valueTwo = term;
                        details.add(lnTerm);
                    }

                    EnhancedDetailsLineItem rate = new EnhancedDetailsLineItem();
                    rate.valueOne = context.getString(R.string.cert_ira_interest_rate_text);
                    // String.valueOf on a float gives its shortest decimal form, so 2.5f gives
                    // "2.5" and 3f gives "3.0". The percent-sign string follows with no rounding
                    // or fixed digit count. The same applies to every rate line below.
                    rate.valueTwo = String.valueOf(cdDetail.interestRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(rate);

                    String date;
                    try {
                        // cdDetail must be non-null for SC. A null or malformed maturity date
                        // shows the not-available text.
                        date = format.format(fromSdf.parse(cdDetail.maturityDate));
                    } catch (Exception e) {
                        date = context.getString(R.string.not_available_text);
                    }
                    EnhancedDetailsLineItem matDate = new EnhancedDetailsLineItem();
                    matDate.valueOne = context.getString(R.string.enhanced_details_maturity_date);
                    matDate.valueTwo = date;
                    details.add(matDate);

                    String dateRenewed;
                    try {
                        // originationDate is shown under the date-opened label and uses the same
                        // yyyy-MM-dd parse with the not-available fallback.
                        dateRenewed = format.format(fromSdf.parse(cdDetail.originationDate));
                    } catch (Exception e) {
                        dateRenewed = context.getString(R.string.not_available_text);
                    }
                    EnhancedDetailsLineItem renewDate = new EnhancedDetailsLineItem();
                    renewDate.valueOne = context.getString(R.string.enhanced_details_date_opened);
                    renewDate.valueTwo = dateRenewed;
                    details.add(renewDate);

                    EnhancedDetailsLineItem jOwners = new EnhancedDetailsLineItem();
                    String jointOwners = getJointOwners();
                    
                    if (jointOwners != null) {
                        jOwners.valueOne = context.getString(R.string.enhanced_details_joint_owner);
                        jOwners.valueTwo = jointOwners;
                        details.add(jOwners);
                    }

                    break;
                }
                    
                case IR: {

                    String term;
                    // Unlike the CD case there is no zero check, so a term of 0 shows as "0
                    // months". The split is the same: 36 gives "36 months" and 60 gives "5 years".
                    // iraDetail must be non-null here.
                    if (iraDetail.iraTerm <= 36) {
                        term = String.valueOf(iraDetail.iraTerm) + " "
                                + context.getString(R.string.enhanced_details_months);
                    } else {
                        term = String.valueOf(iraDetail.iraTerm/12) + " "
                        + context.getString(R.string.enhanced_details_years);
                    }
                    EnhancedDetailsLineItem lnTerm = new EnhancedDetailsLineItem();
                    lnTerm.valueOne = context.getString(R.string.tools_loan_calc_term_text);
                    lnTerm.valueTwo = term;
                    details.add(lnTerm);

                    EnhancedDetailsLineItem rate = new EnhancedDetailsLineItem();
                    rate.valueOne = context.getString(R.string.cert_ira_interest_rate_text);
                    rate.valueTwo = String.valueOf(iraDetail.interestRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(rate);

                    String date;
                    try {
                        date = format.format(fromSdf.parse(iraDetail.maturityDate));
                    } catch (Exception e) {
                        date = context.getString(R.string.not_available_text);
                    }
                    EnhancedDetailsLineItem matDate = new EnhancedDetailsLineItem();
                    matDate.valueOne = context.getString(R.string.enhanced_details_maturity_date);
                    matDate.valueTwo = date;
                    details.add(matDate);

                    String dateRenewed;
                    try {
                        dateRenewed = format.format(fromSdf.parse(iraDetail.originationDate));
                    } catch (Exception e) {
                        dateRenewed = context.getString(R.string.not_available_text);
                    }
                    EnhancedDetailsLineItem renewDate = new EnhancedDetailsLineItem();
                    renewDate.valueOne = context.getString(R.string.enhanced_details_date_opened);
                    renewDate.valueTwo = dateRenewed;
                    details.add(renewDate);

                    EnhancedDetailsLineItem jOwners = new EnhancedDetailsLineItem();
                    String jointOwners = getJointOwners();

                    if (jointOwners != null) {
                        jOwners.valueOne = context.getString(R.string.enhanced_details_joint_owner);
                        jOwners.valueTwo = jointOwners;
                        details.add(jOwners);
                    }

                    break;
                }

                case NV: {

                    EnhancedDetailsLineItem crLimit = new EnhancedDetailsLineItem();
                    crLimit.valueOne = context.getString(R.string.enhanced_details_credit_limit);
                    // navCheckDetails must be non-null for NV. The credit limit and payoff amount
                    // use the two-decimal currency format.
                    crLimit.valueTwo = currencyFormatter.format(navCheckDetails.creditLimit);
                    details.add(crLimit);

                    EnhancedDetailsLineItem payoffAmt = new EnhancedDetailsLineItem();
                    payoffAmt.valueOne = context.getString(R.string.enhanced_details_payoff_amount);
                    payoffAmt.valueTwo = currencyFormatter.format(navCheckDetails.payoffAmt);
                    details.add(payoffAmt);

                    EnhancedDetailsLineItem irRate = new EnhancedDetailsLineItem();
                    irRate.valueOne = context.getString(R.string.tools_loan_calc_interest_rate_text);
                    irRate.valueTwo = String.valueOf(navCheckDetails.interestRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(irRate);

                    EnhancedDetailsLineItem jOwners = new EnhancedDetailsLineItem();
                    String jointOwners = getJointOwners();
                    
                    if (jointOwners != null) {
                        jOwners.valueOne = context.getString(R.string.enhanced_details_joint_owner);
                        jOwners.valueTwo = jointOwners;
                        details.add(jOwners);
                    }
                    
                    break;
                }

                case VS:
                case MC: {

                    EnhancedDetailsLineItem curBalance1 = new EnhancedDetailsLineItem();
                    curBalance1.valueOne = context.getString(R.string.current_balance_description_text);
                    curBalance1.valueTwo = currencyFormatter.format(currentBalance);
                    details.add(curBalance1);

                    EnhancedDetailsLineItem availCredit = new EnhancedDetailsLineItem();
                    availCredit.valueOne = context.getString(R.string.available_balance_credit_description);
                    availCredit.valueTwo = currencyFormatter.format(availableBalance);
                    details.add(availCredit);

                    EnhancedDetailsLineItem rewards = new EnhancedDetailsLineItem();
                    // This pattern groups by three and prints at most two fraction digits,
                    // dropping zeros: 12345.678 gives "12,345.68" and 100.0 gives "100". It is
                    // used only for points, which carry no currency symbol.
                    DecimalFormat decimalFormatter = new DecimalFormat("###,###,###.##");
                    // creditCardDetails and its rewardDetail must be non-null for VS and MC. Only
                    // rewards types C and P add a rewards line; N or a null rewardsType adds none.
                    // The == comparison means a null type causes no exception.
                    if (creditCardDetails.rewardDetail.rewardsType == CreditCardDetails.RewardsType.C) {
                        rewards.valueOne = context.getString(R.string.cash_rewards_text);
                        rewards.valueTwo = currencyFormatter.format(creditCardDetails.rewardDetail.availRewards);
                        // valueThree holds the amount earned on the statement, currency formatted
                        // for cash rewards.
                        rewards.valueThree = "Newly Earned "
                                + currencyFormatter.format(creditCardDetails.rewardDetail.earnStmt);
                        details.add(rewards);
                    } else if (creditCardDetails.rewardDetail.rewardsType == CreditCardDetails.RewardsType.P) {
                        rewards.valueOne = context.getString(R.string.points_rewards_text);
                        rewards.valueTwo = decimalFormatter.format(creditCardDetails.rewardDetail.availRewards);
                        rewards.valueThree = "Newly Earned "
                                + decimalFormatter.format(creditCardDetails.rewardDetail.earnStmt);
                        details.add(rewards);
                    }

                    EnhancedDetailsLineItem crLimit1 = new EnhancedDetailsLineItem();
                    crLimit1.valueOne = context.getString(R.string.enhanced_details_credit_limit);
                    crLimit1.valueTwo = currencyFormatter.format(creditCardDetails.creditLimit);
                    details.add(crLimit1);

                    EnhancedDetailsLineItem intRate = new EnhancedDetailsLineItem();
                    intRate.valueOne = context.getString(R.string.tools_loan_calc_interest_rate_text);
                    intRate.valueTwo = String.valueOf(creditCardDetails.interestRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(intRate);

                    EnhancedDetailsLineItem cashAdv = new EnhancedDetailsLineItem();
                    cashAdv.valueOne = context.getString(R.string.enhanced_details_cash_advance_limit);
                    cashAdv.valueTwo = currencyFormatter.format((creditCardDetails.cashAdvanceLimit));
                    details.add(cashAdv);

                    EnhancedDetailsLineItem cashAdvInt = new EnhancedDetailsLineItem();
                    cashAdvInt.valueOne = context.getString(R.string.cash_advance_ir_text);
                    cashAdvInt.valueTwo = String.valueOf(creditCardDetails.cashAdvanceIntRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(cashAdvInt);

                    EnhancedDetailsLineItem minPay = new EnhancedDetailsLineItem();
                    minPay.valueOne = context.getString(R.string.minimum_payment_due_text);
                    minPay.valueTwo = currencyFormatter.format(paymentAmount);
                    details.add(minPay);

                    EnhancedDetailsLineItem minPayDate = new EnhancedDetailsLineItem();
                    minPayDate.valueOne = context.getString(R.string.next_payment_due_date);
                    // The null check comes first because this catch takes only ParseException, and
                    // parsing a null string throws NullPointerException instead. Both paths end in
                    // the not-available text.
                    if (paymentDate != null) {
                        try {
                            minPayDate.valueTwo = format.format(fromSdf.parse(paymentDate));
                        } catch (ParseException e) {
                            minPayDate.valueTwo = context.getString(R.string.not_available_text);
                        }
                    } else {
                        minPayDate.valueTwo = context.getString(R.string.not_available_text);
                    }
                    details.add(minPayDate);

                    EnhancedDetailsLineItem lstStmtBal = new EnhancedDetailsLineItem();
                    lstStmtBal.valueOne = context.getString(R.string.creditcard_details_last_statement_balance_label_text);
                    lstStmtBal.valueTwo = currencyFormatter.format(lastStatementBalance);
                    details.add(lstStmtBal);

                    EnhancedDetailsLineItem lstStmtDate = new EnhancedDetailsLineItem();
                    lstStmtDate.valueOne = context.getString(R.string.creditcard_details_last_statement_date_label_text);
                    try {
                        // Exception is caught here, so a null lastStatementDate falls back without
                        // a separate null check.
                        lstStmtDate.valueTwo = format.format(fromSdf.parse(lastStatementDate));
                    } catch (Exception e) {
                        lstStmtDate.valueTwo = context.getString(R.string.not_available_text);
                    }
                    details.add(lstStmtDate);

                    EnhancedDetailsLineItem lstPayAmt = new EnhancedDetailsLineItem();
                    lstPayAmt.valueOne = context.getString(R.string.account_detail_last_payment_amount);
                    lstPayAmt.valueTwo = currencyFormatter.format(creditCardDetails.lastPaymentAmt);
                    details.add(lstPayAmt);

                    EnhancedDetailsLineItem lstPayDate = new EnhancedDetailsLineItem();
                    lstPayDate.valueOne = context.getString(R.string.account_detail_last_payment_date);
                    // As with paymentDate, null is tested before parsing because only
                    // ParseException is caught here. A missing or malformed last payment date
                    // shows the not-available text.
                    if (creditCardDetails.lastPaymentDate != null) {
                        try {
                            lstPayDate.valueTwo = format.format(fromSdf.parse(creditCardDetails.lastPaymentDate));
                        } catch (ParseException e) {
                            lstPayDate.valueTwo = context.getString(R.string.not_available_text);
                        }
                    } else {
                        lstPayDate.valueTwo = context.getString(R.string.not_available_text);
                    }
                    details.add(lstPayDate);

                    EnhancedDetailsLineItem jOwners1 = new EnhancedDetailsLineItem();
                    String jointOwners1 = getJointOwners();
                    
                    if (jointOwners1 != null) {
                        // Card owners get the co-applicant label instead of the joint owner label.
                        // The names come from the account-level jointOwnerNames.
                        jOwners1.valueOne = context.getString(R.string.enhanced_details_coapplicant);
                        jOwners1.valueTwo = jointOwners1;
                        details.add(jOwners1);
                    }
                    
                    break;
                }

                case IL: {

                    EnhancedDetailsLineItem origAmount = new EnhancedDetailsLineItem();
                    origAmount.valueOne = context.getString(R.string.mortgage_original_loan_amount_text);
                    // loanDetails must be non-null for IL.
                    origAmount.valueTwo = currencyFormatter.format(loanDetails.originalLoanAmt);
                    details.add(origAmount);

                    EnhancedDetailsLineItem origDate = new EnhancedDetailsLineItem();
                    String date1;
                    try {
                        // accountOpeningDate is expected as MM-yyyy and shown as M/yyyy, so a
                        // leading zero in the month is dropped (month 03 shows as 3). A null value
                        // or any other shape shows the not-available text, because Exception is
                        // caught.
                        date1 = monthYear.format(fromMonthYear.parse(accountOpeningDate));
                    } catch (Exception e) {
                        date1 = context.getString(R.string.not_available_text);
                    }
                    origDate.valueOne = context.getString(R.string.enhanced_details_original_loan_date);
                    origDate.valueTwo = date1;
                    details.add(origDate);

                    EnhancedDetailsLineItem intLstPay = new EnhancedDetailsLineItem();
                    intLstPay.valueOne = context.getString(R.string.enhanced_details_interest_accrued_last_payment);
                    intLstPay.valueTwo = currencyFormatter.format(loanDetails.interestAccrued);
                    details.add(intLstPay);

                    EnhancedDetailsLineItem intAcruAmt = new EnhancedDetailsLineItem();
                    intAcruAmt.valueOne = context.getString(R.string.enhanced_details_interest_daily_interest_accrued);
                    // dailyInterest is a float, widened to double and rounded to two decimals by
                    // the currency format.
                    intAcruAmt.valueTwo = currencyFormatter.format(loanDetails.dailyInterest);
                    details.add(intAcruAmt);

                    EnhancedDetailsLineItem intRate1 = new EnhancedDetailsLineItem();
                    intRate1.valueOne = context.getString(R.string.tools_loan_calc_interest_rate_text);
                    intRate1.valueTwo = String.valueOf(loanDetails.interestRate)
                            + context.getString(R.string.percentage_sign);
                    details.add(intRate1);

                    EnhancedDetailsLineItem loanTerm = new EnhancedDetailsLineItem();
                    loanTerm.valueOne = context.getString(R.string.enhanced_details_loan_term);
                    // loanTerm is a double, so a 60 term prints as "60.0", with no unit appended.
                    loanTerm.valueTwo = String.valueOf(loanDetails.loanTerm);
                    details.add(loanTerm);

                    EnhancedDetailsLineItem jOwners2 = new EnhancedDetailsLineItem();
                    String jointOwners2 = getJointOwners();

                    if (jointOwners2 != null) {
                        jOwners2.valueOne = context.getString(R.string.enhanced_details_joint_owner);
                        jOwners2.valueTwo = jointOwners2;
                        details.add(jOwners2);
                    }

                    break;
                }

                default:

                    break;
                }
        }

        return details;
    }

    /**
     * Gets the names of the joint owners for this account
     * 
     * @return  the joint owner names joined by line separators, or null if there are none
     */
    public String getJointOwners() {
        
        // Returns null, not an empty string, when there are no names, and every caller tests for
        // null to skip the owners line. jointOwnerNames must be non-null: it starts as an empty
        // array, but an array written to a parcel as null comes back null.
        String jointOwners = null;
        
        if (jointOwnerNames.length > 0) {
            // The first name starts the string and each later name is preceded by the platform
            // line separator, so {"A", "B", "C"} gives three lines with two separators.
            jointOwners = jointOwnerNames[0];
            for (int i = 1; i < jointOwnerNames.length; i++) {
                jointOwners += System.getProperty("line.separator") + jointOwnerNames[i];
            }
        }
        
        return jointOwners;
    }
    
    /** The details for a IRA. */
    public static class IraDetail implements Parcelable {

        /** The origination date for the IRA. */
        public String originationDate;

        /** The interest rate for the IRA. */
        public float interestRate;

        /** The current redeposit interest. */
        public double redepositInterest;

        /** The year to date for interest for the IRA. */
        public double ytdInterest;

        /** The maturity date for the IRA. */
        public String maturityDate;

        /** The month to date interest for the IRA. */
        public double mtdInterest;

        /** The hold amount for the IRA. */
        public double holdAmount;

        /** The {@link TermType} for the IRA. */
        public TermType termType;

        /** The IRA term. */
        public int iraTerm;

        /** The last dividend date for the IRA. */
        public String lastDividendDate;

        /** The last dividend amount for the IRA. */
        public double lastDividendAmt;

        /** The year to date tax withheld for the IRA. */
        public double ytdTaxWithheld;

        /** The parcelable creator. */
        public static final Parcelable.Creator<IraDetail> CREATOR = new Parcelable.Creator<IraDetail>() {
            public IraDetail createFromParcel(Parcel in) {
                return new IraDetail(in);
            }

            public IraDetail[] newArray(int size) {
                return new IraDetail[size];
            }
        };

        /**
         * Instantiates a new ira detail.
         */
        public IraDetail() {
        }

        /**
         * Instantiates a new ira detail.
         * 
         * @param in the parcel to read from.
         */
        public IraDetail(final Parcel in) {
            // The read order and types must mirror writeToParcel: interestRate travels as a float
            // and iraTerm as an int. termType is null when it was written as null.
            originationDate = in.readString();
            interestRate = in.readFloat();
            redepositInterest = in.readDouble();
            ytdInterest = in.readDouble();
            maturityDate = in.readString();
            mtdInterest = in.readDouble();
            holdAmount = in.readDouble();
            termType = in.readParcelable(TermType.class.getClassLoader());
            iraTerm = in.readInt();
            lastDividendDate = in.readString();
            lastDividendAmt = in.readDouble();
            ytdTaxWithheld = in.readDouble();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order and types define the layout that IraDetail(Parcel) reads, so the two
            // must change together.
            out.writeString(originationDate);
            out.writeFloat(interestRate);
            out.writeDouble(redepositInterest);
            out.writeDouble(ytdInterest);
            out.writeString(maturityDate);
            out.writeDouble(mtdInterest);
            out.writeDouble(holdAmount);
            out.writeParcelable(termType, flags);
            out.writeInt(iraTerm);
            out.writeString(lastDividendDate);
            out.writeDouble(lastDividendAmt);
            out.writeDouble(ytdTaxWithheld);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("IraDetail [originationDate=");
            builder.append(originationDate);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", redepositInterest=");
            builder.append(redepositInterest);
            builder.append(", ytdInterest=");
            builder.append(ytdInterest);
            builder.append(", maturityDate=");
            builder.append(maturityDate);
            builder.append(", mtdInterest=");
            builder.append(mtdInterest);
            builder.append(", holdAmount=");
            builder.append(holdAmount);
            builder.append(", termType=");
            builder.append(termType);
            builder.append(", iraTerm=");
            builder.append(iraTerm);
            builder.append(", lastDividendDate=");
            builder.append(lastDividendDate);
            builder.append(", lastDividendAmt=");
            builder.append(lastDividendAmt);
            builder.append(", ytdTaxWithheld=");
            builder.append(ytdTaxWithheld);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /** The details for a navcheck. */
    public static class NavCheckDetails implements Parcelable {

        /** The credit limit for the navcheck. */
        public double creditLimit;

        /** The IR rate for the navcheck. */
        public float interestRate;

        /** The navcheck payoff amount for the navcheck. */
        public double payoffAmt;

        /** The parcelable creator. */
        public static final Parcelable.Creator<NavCheckDetails> CREATOR = new Parcelable.Creator<NavCheckDetails>() {
            public NavCheckDetails createFromParcel(Parcel in) {
                return new NavCheckDetails(in);
            }

            public NavCheckDetails[] newArray(int size) {
                return new NavCheckDetails[size];
            }
        };

        /**
         * Instantiates a new navcheck detail.
         */
        public NavCheckDetails() {
        }

        /**
         * Instantiates a new navcheckdetail detail.
         * 
         * @param in the parcel to read from.
         */
        public NavCheckDetails(Parcel in) {
            // These fields must be read in the same order as writeToParcel writes them, with
            // interestRate as a float between two doubles.
            creditLimit = in.readDouble();
            interestRate = in.readFloat();
            payoffAmt = in.readDouble();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(creditLimit);
            out.writeFloat(interestRate);
            out.writeDouble(payoffAmt);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("NavCheckDetails [creditLimit=");
            builder.append(creditLimit);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", payoffAmt=");
            builder.append(payoffAmt);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /** The details for a loan. */
    public static class LoanDetails implements Parcelable {

        /** The last payment amount for the loan. */
        public double lastPaymentAmt;

        /** The last payment date for the loan. */
        public String lastPaymentDate;

        /** The late fee for the loan. */
        public double lateFee;

        /** The 14 day payoff amount for the loan. */
        public double payoffAmt14Day;

        /** The 14 day payoff date for the loan. */
        public String payoffDate14Day;

        /** The interest rate for the loan. */
        public float interestRate;

        /** The interest accrued for the loan. */
        public double interestAccrued;

        /** The daily interest for the loan. */
        public float dailyInterest;

        /** The loan term for the loan. */
        public double loanTerm;

        /** The original loan amount for the loan. */
        public double originalLoanAmt;

        /** The parcelable creator. */
        public static final Parcelable.Creator<LoanDetails> CREATOR = new Parcelable.Creator<LoanDetails>() {
            public LoanDetails createFromParcel(Parcel in) {
                return new LoanDetails(in);
            }

            public LoanDetails[] newArray(int size) {
                return new LoanDetails[size];
            }
        };

        /**
         * Instantiates a new loan detail.
         */
        public LoanDetails() {
        }

        /**
         * Instantiates a new loan detail.
         * 
         * @param in the parcel to read from.
         */
        public LoanDetails(Parcel in) {
            // The read order must mirror writeToParcel. interestRate and dailyInterest are floats
            // and loanTerm is a double, so changing any of these types on one side only misaligns
            // the rest.
            lastPaymentAmt = in.readDouble();
            lastPaymentDate = in.readString();
            lateFee = in.readDouble();
            payoffAmt14Day = in.readDouble();
            payoffDate14Day = in.readString();
            interestRate = in.readFloat();
            interestAccrued = in.readDouble();
            dailyInterest = in.readFloat();
            loanTerm = in.readDouble();
            originalLoanAmt = in.readDouble();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeDouble(lastPaymentAmt);
            out.writeString(lastPaymentDate);
            out.writeDouble(lateFee);
            out.writeDouble(payoffAmt14Day);
            out.writeString(payoffDate14Day);
            out.writeFloat(interestRate);
            out.writeDouble(interestAccrued);
            out.writeFloat(dailyInterest);
            out.writeDouble(loanTerm);
            out.writeDouble(originalLoanAmt);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("LoanDetails [lastPaymentAmt=");
            builder.append(lastPaymentAmt);
            builder.append(", lastPaymentDate=");
            builder.append(lastPaymentDate);
            builder.append(", lateFee=");
            builder.append(lateFee);
            builder.append(", payoffAmt14Day=");
            builder.append(payoffAmt14Day);
            builder.append(", payoffDate14Day=");
            builder.append(payoffDate14Day);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", interestAccrued=");
            builder.append(interestAccrued);
            builder.append(", dailyInterest=");
            builder.append(dailyInterest);
            builder.append(", loanTerm=");
            builder.append(loanTerm);
            builder.append(", originalLoanAmt=");
            builder.append(originalLoanAmt);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /** The details for a credit card. */
    public static class CreditCardDetails implements Parcelable {

        /** The last payment amount for the credit card. */
        public double lastPaymentAmt;

        /** The last payment date for the credit card. */
        public String lastPaymentDate;

        /** The credit limit for the credit card. */
        public double creditLimit;

        /** The cash advance limit for the credit card. */
        public double cashAdvanceLimit;

        /** The cash advance interest rate for the credit card. */
        public float cashAdvanceIntRate;

        /** The interest rate for the credit card. */
        public float interestRate;

        /** The interest paid for the credit card for the year. */
        public double interestPaidYTD;

        /** The {@link CreditCardRewardsDetails} for the credit card. */
        public CreditCardRewardsDetails rewardDetail;

        /** The parcelable creator. */
        public static final Parcelable.Creator<CreditCardDetails> CREATOR = new Parcelable.Creator<CreditCardDetails>() {
            public CreditCardDetails createFromParcel(Parcel in) {
                return new CreditCardDetails(in);
            }

            public CreditCardDetails[] newArray(int size) {
                return new CreditCardDetails[size];
            }
        };

        /**
         * Instantiates a new credit card detail.
         */
        public CreditCardDetails() {
        }

        /**
         * Instantiates a new credit card detail.
         * 
         * @param in the parcel to read from.
         */
        public CreditCardDetails(Parcel in) {
            // The read order must mirror writeToParcel. rewardDetail comes last and is null if it
            // was written as null, and getDetails dereferences it for VS and MC.
            lastPaymentAmt = in.readDouble();
            lastPaymentDate = in.readString();
            creditLimit = in.readDouble();
            cashAdvanceLimit = in.readDouble();
            cashAdvanceIntRate = in.readFloat();
            interestRate = in.readFloat();
            interestPaidYTD = in.readDouble();
            rewardDetail = in.readParcelable(CreditCardRewardsDetails.class
                    .getClassLoader());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            // rewardDetail is written last as a nested parcelable, matching the read order in
            // CreditCardDetails(Parcel).
            out.writeDouble(lastPaymentAmt);
            out.writeString(lastPaymentDate);
            out.writeDouble(creditLimit);
            out.writeDouble(cashAdvanceLimit);
            out.writeFloat(cashAdvanceIntRate);
            out.writeFloat(interestRate);
            out.writeDouble(interestPaidYTD);
            out.writeParcelable(rewardDetail, flags);
        }

        /** The Rewards Type. */
        public static enum RewardsType implements Parcelable {
            /**
             * getDetails adds a rewards line only for C and P; N adds none.
             */
            C,
            P,
            N;

            /** The parcelable creator. */
            public static final Parcelable.Creator<RewardsType> CREATOR = new Parcelable.Creator<RewardsType>() {
                public RewardsType createFromParcel(Parcel in) {
                    // The value is read back by name, so an unknown name throws
                    // IllegalArgumentException.
                    return RewardsType.valueOf(in.readString());
                }

                public RewardsType[] newArray(int size) {
                    return new RewardsType[size];
                }
            };

            /**
             * {@inheritDoc}
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void writeToParcel(final Parcel dest, final int flags) {
                dest.writeString(name());
            }
        }

        /**
         * The rewards details for a credit card.
         * */
        public static class CreditCardRewardsDetails implements Parcelable {

            /** The {@link RewardsType} for the credit card reward. */
            public RewardsType rewardsType;

            /** The available reward for the credit card reward. */
            public double availRewards;

            /** The beginning balance for the credit card reward. */
            public double beginBal;

            /** The earned statement for the credit card reward. */
            public double earnStmt;

            /** The adjusted statement for the credit card reward. */
            public double adjustedStmt;

            /** The redeem statement for the credit card reward. */
            public double redeemStmt;

            /** The expected next statement for the credit card reward. */
            public double expNextStmt;

            /** The earned year to date for the credit card reward. */
            public double earnYtd;

            /** The earned life to date for the credit card reward. */
            public double earnLtd;

            /** The redeemed year to date for the credit card reward. */
            public double redeemYtd;

            /** The redeemed lifetime to date for the credit card reward. */
            public double redeemLtd;

            /** The parcelable creator. */
            public static final Parcelable.Creator<CreditCardRewardsDetails> CREATOR = new Parcelable.Creator<CreditCardRewardsDetails>() {
                public CreditCardRewardsDetails createFromParcel(Parcel in) {
                    return new CreditCardRewardsDetails(in);
                }

                public CreditCardRewardsDetails[] newArray(int size) {
                    return new CreditCardRewardsDetails[size];
                }
            };

            /**
             * Instantiates a new credit card rewards detail.
             */
            public CreditCardRewardsDetails() {
            }

            /**
             * Instantiates a new credit card rewards detail.
             * 
             * @param in the parcel to read from.
             */
            public CreditCardRewardsDetails(Parcel in) {
                // rewardsType is read first, then ten doubles in the exact order writeToParcel
                // writes them.
                rewardsType = in
                        .readParcelable(RewardsType.class.getClassLoader());
                availRewards = in.readDouble();
                beginBal = in.readDouble();
                earnStmt = in.readDouble();
                adjustedStmt = in.readDouble();
                redeemStmt = in.readDouble();
                expNextStmt = in.readDouble();
                earnYtd = in.readDouble();
                earnLtd = in.readDouble();
                redeemYtd = in.readDouble();
                redeemLtd = in.readDouble();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void writeToParcel(final Parcel out, final int flags) {
                out.writeParcelable(rewardsType, flags);
                out.writeDouble(availRewards);
                out.writeDouble(beginBal);
                out.writeDouble(earnStmt);
                out.writeDouble(adjustedStmt);
                out.writeDouble(redeemStmt);
                out.writeDouble(expNextStmt);
                out.writeDouble(earnYtd);
                out.writeDouble(earnLtd);
                out.writeDouble(redeemYtd);
                out.writeDouble(redeemLtd);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CreditCardDetails [lastPaymentAmt=");
            builder.append(lastPaymentAmt);
            builder.append(", lastPaymentDate=");
            builder.append(lastPaymentDate);
            builder.append(", creditLimit=");
            builder.append(creditLimit);
            builder.append(", cashAdvanceLimit=");
            builder.append(cashAdvanceLimit);
            builder.append(", cashAdvanceIntRate=");
            builder.append(cashAdvanceIntRate);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", interestPaidYTD=");
            builder.append(interestPaidYTD);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /** The details for a CD. */
    public static class CdDetail implements Parcelable {

        /** The {@link TermType} for the CD. */
        public TermType termType;

        /** The CD term. */
        public int cdTerm;

        /** The interest rate for the CD. */
        public float interestRate;

        /** The origination date for the CD. */
        public String originationDate;

        /** The maturity date for the CD. */
        public String maturityDate;

        /** The redeposit interest for the CD. */
        public double redepositInterest;

        /** The last dividend date for the CD. */
        public String lastDividendDate;

        /** The last dividend amount for the CD. */
        public double lastDividendAmt;

        /** The month to date interest for the CD. */
        public double mtdInterest;

        /** The year to date interest for the CD. */
        public double ytdInterest;

        /** The custom club name for the CD. */
        public String customClubName;

        /** The hold amount for the CD. */
        public double holdAmount;

        /** The year to date tax withheld for the CD. */
        public double ytdTaxWithheld;

        /** The parcelable creator. */
        public static final Parcelable.Creator<CdDetail> CREATOR = new Parcelable.Creator<CdDetail>() {
            public CdDetail createFromParcel(Parcel in) {
                return new CdDetail(in);
            }

            public CdDetail[] newArray(int size) {
                return new CdDetail[size];
            }
        };

        /**
         * Instantiates a new cd detail.
         */
        public CdDetail() {
        }

        /**
         * Instantiates a new cd detail.
         * 
         * @param in the parcel to read from.
         */
        public CdDetail(Parcel in) {
            // The read order must mirror writeToParcel: termType first, then cdTerm as an int and
            // interestRate as a float.
            termType = in.readParcelable(TermType.class.getClassLoader());
            cdTerm = in.readInt();
            interestRate = in.readFloat();
            originationDate = in.readString();
            maturityDate = in.readString();
            redepositInterest = in.readDouble();
            lastDividendDate = in.readString();
            lastDividendAmt = in.readDouble();
            mtdInterest = in.readDouble();
            ytdInterest = in.readDouble();
            customClubName = in.readString();
            holdAmount = in.readDouble();
            ytdTaxWithheld = in.readDouble();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            out.writeParcelable(termType, flags);
            out.writeInt(cdTerm);
            out.writeFloat(interestRate);
            out.writeString(originationDate);
            out.writeString(maturityDate);
            out.writeDouble(redepositInterest);
            out.writeString(lastDividendDate);
            out.writeDouble(lastDividendAmt);
            out.writeDouble(mtdInterest);
            out.writeDouble(ytdInterest);
            out.writeString(customClubName);
            out.writeDouble(holdAmount);
            out.writeDouble(ytdTaxWithheld);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CdDetail [termType=");
            builder.append(termType);
            builder.append(", cdTerm=");
            builder.append(cdTerm);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", originationDate=");
            builder.append(originationDate);
            builder.append(", maturityDate=");
            builder.append(maturityDate);
            builder.append(", redepositInterest=");
            builder.append(redepositInterest);
            builder.append(", lastDividendDate=");
            builder.append(lastDividendDate);
            builder.append(", lastDividendAmt=");
            builder.append(lastDividendAmt);
            builder.append(", mtdInterest=");
            builder.append(mtdInterest);
            builder.append(", ytdInterest=");
            builder.append(ytdInterest);
            builder.append(", customClubName=");
            builder.append(customClubName);
            builder.append(", holdAmount=");
            builder.append(holdAmount);
            builder.append(", ytdTaxWithheld=");
            builder.append(ytdTaxWithheld);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }
    
    /** The details for a equity. */
    public static class EquityDetail implements Parcelable {

        /** The maximum credit limit for the equity. */
        public double maxCreditLimit;

        /** The interest rate for the equity. */
        public float interestRate;

        /** The interest due for the equity. */
        public double interestDue;

        /** The year to date interest for the equity. */
        public double ytdInterest;

        /** The last statement balance for the equity. */
        public double lastStatementBalance;
        
        /** The last statement date*/
        public String lastStatementDate;
        
        /** The last payment amount*/
        public double lastPaymentAmt;
        
        /** The date of the last payment*/
        public String lastPaymentDate;
        
        /** The date the information was last updated*/
        public String lastUpdated;
        
        /** The original origination date*/
        public String originationDate;
        
        /** The term of the equity*/
        public int equityTerm;

        /** The parcelable creator. */
        public static final Parcelable.Creator<EquityDetail> CREATOR = new Parcelable.Creator<EquityDetail>() {
            public EquityDetail createFromParcel(Parcel in) {
                return new EquityDetail(in);
            }

            public EquityDetail[] newArray(int size) {
                return new EquityDetail[size];
            }
        };

        /**
         * Instantiates a new equity detail.
         */
        public EquityDetail() {
        }
                
        /**
         * Instantiates a new equity detail.
         * 
         * @param in the parcel to read from.
         */
        public EquityDetail(Parcel in) {
            // The read order must mirror writeToParcel. equityTerm is the only int and comes last.
            maxCreditLimit = in.readDouble();
            interestRate = in.readFloat();
            interestDue = in.readDouble();
            ytdInterest = in.readDouble();
            lastStatementBalance = in.readDouble();
            lastStatementDate = in.readString();
            lastPaymentAmt = in.readDouble();
            lastPaymentDate = in.readString();
            lastUpdated = in.readString();
            originationDate = in.readString();
            equityTerm = in.readInt();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            out.writeDouble(maxCreditLimit);
            out.writeFloat(interestRate);
            out.writeDouble(interestDue);
            out.writeDouble(ytdInterest);
            out.writeDouble(lastStatementBalance);
            out.writeString(lastStatementDate);
            out.writeDouble(lastPaymentAmt);
            out.writeString(lastPaymentDate);
            out.writeString(lastUpdated);
            out.writeString(originationDate);
            out.writeInt(equityTerm);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("EquityDetail [maxCreditLimit=");
            builder.append(maxCreditLimit);
            builder.append(", interestRate=");
            builder.append(interestRate);
            builder.append(", interestDue=");
            builder.append(interestDue);
            builder.append(", ytdInterest=");
            builder.append(ytdInterest);
            builder.append(", lastStatementBalance=");
            builder.append(lastStatementBalance);
            builder.append(", lastStatementDate=");
            builder.append(lastStatementDate);
            builder.append(", lastPaymentAmt=");
            builder.append(lastPaymentAmt);
            builder.append(", lastPaymentDate=");
            builder.append(lastPaymentDate);
            builder.append(", lastUpdated=");
            builder.append(lastUpdated);
            builder.append(", originationDate=");
            builder.append(originationDate);
            builder.append(", equityTerm=");
            builder.append(equityTerm);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }

    /** The details for a checking/savings account. */
    public static class CheckingSavingsDetails implements Parcelable {

        /** The last statement balance for the checking/savings. */
        public double lastStatementBalance;

        /** The last statement date for the checking/savings. */
        public String lastStatementDate;

        /** The current average balance of the checking/savings. */
        public double currentAverageBalance;
        
        /** The previous average balance of the checking/savings. */
        public double previousAverageBalance;

        /** The joint owner names for the account. */
        public String[] jointOwnerNames = new String[0];
        
        /** The parcelable creator. */
        public static final Parcelable.Creator<CheckingSavingsDetails> CREATOR = new Parcelable.Creator<CheckingSavingsDetails>() {
            public CheckingSavingsDetails createFromParcel(Parcel in) {
                return new CheckingSavingsDetails(in);
            }

            public CheckingSavingsDetails[] newArray(int size) {
                return new CheckingSavingsDetails[size];
            }
        };

        /**
         * Instantiates a new checking/savings detail.
         */
        public CheckingSavingsDetails() {
        }

        /**
         * Instantiates a new checking/savings detail.
         * 
         * @param in the parcel to read from.
         */
        public CheckingSavingsDetails(Parcel in) {
            // jointOwnerNames comes back null if it was written as null, and getDetails reads its
            // length for SH, SK and OS.
            lastStatementBalance = in.readDouble();
            lastStatementDate = in.readString();
            currentAverageBalance = in.readDouble();
            previousAverageBalance = in.readDouble();
            jointOwnerNames = in.createStringArray();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            out.writeDouble(lastStatementBalance);
            out.writeString(lastStatementDate);
            out.writeDouble(currentAverageBalance);
            out.writeDouble(previousAverageBalance);
            // writeStringArray records a null array so that createStringArray returns null on
            // read.
            out.writeStringArray(jointOwnerNames);
            
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("CheckingSavingsDetails [lastStatementBalance=");
            builder.append(lastStatementBalance);
            builder.append(", lastStatementDate=");
            builder.append(lastStatementDate);
            builder.append(", currentAverageBalance=");
            builder.append(currentAverageBalance);
            builder.append(", previousAverageBalance=");
            builder.append(previousAverageBalance);
            builder.append(", jointOwnerNames=");
            builder.append(Arrays.toString(jointOwnerNames));
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }
    
    /**
     * The details for auto draft
     */
    public static class AutoDraftDetails implements Parcelable {
        
        /** The account number of the auto-draft */
        public String autoDraftActNum;
        
        /** The amount of additional principal of the auto-draft */
        public double autoDraftAddnlPrincipal;
        
        /** The total amt of the auto-draft */
        public double autoDraftTotalAmt;
        
        /** The next auto-draft date */
        public String nextAutoDraftDate;
        
        /** The parcelable creator. */
        public static final Parcelable.Creator<AutoDraftDetails> CREATOR = new Parcelable.Creator<AutoDraftDetails>() { 
            public AutoDraftDetails createFromParcel(Parcel in) { 
                return new AutoDraftDetails(in); 
            }
 
            public AutoDraftDetails[] newArray(int size) { 
                return new AutoDraftDetails[size]; 
            } 
        };
        
        /**
         * Default constructor
         */
        public AutoDraftDetails() {
        }
        
        /**
         * Constructor
         * 
         * @param  in the parcel to load from
         */
        public AutoDraftDetails(final Parcel in) {
            // The read order must mirror writeToParcel: account number, two doubles, then the next
            // draft date.
            autoDraftActNum = in.readString();
            autoDraftAddnlPrincipal = in.readDouble();
            autoDraftTotalAmt = in.readDouble();
            nextAutoDraftDate = in.readString();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(autoDraftActNum);
            dest.writeDouble(autoDraftAddnlPrincipal);
            dest.writeDouble(autoDraftTotalAmt);
            dest.writeString(nextAutoDraftDate);
            
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AutoDraftDetails [autoDraftActNum=");
            builder.append(autoDraftActNum);
            builder.append(", autoDraftAddnlPrincipal=");
            builder.append(autoDraftAddnlPrincipal);
            builder.append(", autoDraftTotalAmt=");
            builder.append(autoDraftTotalAmt);
            builder.append(", nextAutoDraftDate=");
            builder.append(nextAutoDraftDate);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
    }
    
    /**
     * The details for a mortgage
     */
    public static class MortgageDetails implements Parcelable {
        
        /** The total late charge of the mortgage */
        public double lateCharge;

        /** The principal and interest payment of the mortgage */
        public double principalAndInt;
        
        /** The escrow payment of the mortgage */
        public double escrowAmt;
        
        /** The current mortgage rate of the mortgage */
        public float mortgageRate;
        
        /** The original loan amount of the mortgage */
        public double originalLoanAmt;
        
        /** The original term of the loan */
        public int loanTermMonths;
        
        /** The type of loan  */
        public String loanType;

        /** The last payment amount*/
        public double lastPaymentAmt;
        
        /** The date of the last payment*/
        public String lastPaymentDate;
        
        /** The escrow balance*/
        public double escrowBalance;
        
        /** The current year interest paid*/
        public double currYearIntPaid;
        
        /** The date this information was last updated */
        public String lastUpdated;
        
        /** The auto drafting details*/
        public AutoDraftDetails autoDraftDetails;
        
        /** The parcelable creator. */
        public static final Parcelable.Creator<MortgageDetails> CREATOR = new Parcelable.Creator<MortgageDetails>() { 
            public MortgageDetails createFromParcel(Parcel in) { 
                return new MortgageDetails(in); 
            }
 
            public MortgageDetails[] newArray(int size) { 
                return new MortgageDetails[size]; 
            } 
        };
        
        /**
         * Default constructor
         */
        public MortgageDetails() {
            
        }
        
        /**
         * Parcel constructor
         * 
         * @param in the in parcel
         */
        public MortgageDetails(final Parcel in) {
            // The read order must mirror writeToParcel. The nested autoDraftDetails comes last and
            // is null when it was written as null.
            lateCharge = in.readDouble();
            principalAndInt = in.readDouble();
            escrowAmt = in.readDouble();
            mortgageRate = in.readFloat();
            originalLoanAmt = in.readDouble();
            loanTermMonths = in.readInt();
            loanType = in.readString();
            lastPaymentAmt = in.readDouble();
            lastPaymentDate = in.readString();
            escrowBalance = in.readDouble();
            currYearIntPaid = in.readDouble();
            lastUpdated = in.readString();
            autoDraftDetails = in.readParcelable(AutoDraftDetails.class.getClassLoader());
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(lateCharge);
            dest.writeDouble(principalAndInt);
            dest.writeDouble(escrowAmt);
            dest.writeFloat(mortgageRate);
            dest.writeDouble(originalLoanAmt);
            dest.writeInt(loanTermMonths);
            dest.writeString(loanType);
            dest.writeDouble(lastPaymentAmt);
            dest.writeString(lastPaymentDate);
            dest.writeDouble(escrowBalance);
            dest.writeDouble(currYearIntPaid);
            dest.writeString(lastUpdated);
            // autoDraftDetails is written as a nested parcelable, so its own read and write order
            // must also stay matched.
            dest.writeParcelable(autoDraftDetails, flags);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("MortgageDetails [lateCharge=");
            builder.append(lateCharge);
            builder.append(", principalAndInt=");
            builder.append(principalAndInt);
            builder.append(", escrowAmt=");
            builder.append(escrowAmt);
            builder.append(", mortgageRate=");
            builder.append(mortgageRate);
            builder.append(", originalLoanAmt=");
            builder.append(originalLoanAmt);
            builder.append(", loanTermMonths=");
            builder.append(loanTermMonths);
            builder.append(", loanType=");
            builder.append(loanType);
            builder.append(", lastPaymentAmt=");
            builder.append(lastPaymentAmt);
            builder.append(", lastPaymentDate=");
            builder.append(lastPaymentDate);
            builder.append(", escrowBalance=");
            builder.append(escrowBalance);
            builder.append(", currYearIntPaid=");
            builder.append(currYearIntPaid);
            builder.append(", lastUpdated=");
            builder.append(lastUpdated);
            builder.append(", autoDraftDetails=");
            builder.append(autoDraftDetails);
            builder.append(", toString()=");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
        
    }
    
    /**
     * The class that represents a recent transaction.
     */
    public static class Transaction implements Parcelable {
        
        /** The amount of the transaction. */
        public double amount;

        /** The description of the transaction. */
        public String description;

        /** The status of the transaction. */
        public Status status;

        /** The date of the transaction. */
        public String date;

        /** The display transaction type of the transaction. */
        public String displayTransType;

        /** The display date of the transaction. */
        public String displayDate;

        /** The original date format of the transaction. */
        private final SimpleDateFormat fromSdf = new SimpleDateFormat(
                "yyyy-MM-dd");

        /** The status of the transaction. */
        public static enum Status implements Parcelable {
            /**
             * Statuses travel by name, so renaming one changes what a parcel carries.
             */
            CANCELED,
            FAILED,
            POSTED,
            PENDING;

            /** The parcelable creator. */
            public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
                public Status createFromParcel(Parcel in) {
                    return Status.valueOf(in.readString());
                }

                public Status[] newArray(int size) {
                    return new Status[size];
                }
            };

            /**
             * {@inheritDoc}
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void writeToParcel(final Parcel dest, final int flags) {
                dest.writeString(name());
            }
        }

        /** The parcelable creator. */
        public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {
            public Transaction createFromParcel(Parcel in) {
                return new Transaction(in);
            }

            public Transaction[] newArray(int size) {
                return new Transaction[size];
            }
        };

        /**
         * Instantiates a new transaction.
         */
        public Transaction() {

        }

        /**
         * Instantiates a new transaction.
         * 
         * @param in the parcel to read from.
         */
        public Transaction(final Parcel in) {
            // displayDate is not read, so it starts null here and getDisplayDate rebuilds it from
            // date.
            amount = in.readDouble();
            description = in.readString();
            status = in.readParcelable(Status.class.getClassLoader());
            date = in.readString();
            displayTransType = in.readString();
        }

        /**
         * Gets the display date for the transaction.
         * 
         * @param context the context
         * @return the display date for the transaction.
         */
        public String getDisplayDate(final Context context) {
            // The display date is computed once and cached; a null or empty value triggers a
            // parse. date must be yyyy-MM-dd and non-null, because only ParseException is caught
            // and parsing null throws NullPointerException. A malformed date caches the
            // not-available text.
            if (TextUtils.isEmpty(displayDate)) {
                // The date is formatted with the context's locale short date format. Each
                // Transaction parses with its own SimpleDateFormat field, so it never touches
                // Account's static formatters.
                final DateFormat format = android.text.format.DateFormat.getDateFormat(context);
                try {
                    displayDate = format.format(fromSdf.parse(date));
                } catch (ParseException e) {
                    displayDate = context
                            .getString(R.string.not_available_text);
                }
            }

            return displayDate;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Only these five fields are written. displayDate and the parser are left out and
            // rebuilt on demand after unparceling.
            dest.writeDouble(amount);
            dest.writeString(description);
            dest.writeParcelable(status, flags);
            dest.writeString(date);
            dest.writeString(displayTransType);
            
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "Transaction [amount=" + amount + ", description=" + description
                    + ", status=" + status + ", date=" + date + "transaction type " + displayTransType + ", toString()="
                    + super.toString() + "]";
        }
        
    }
    
    /** The type of term. */
    public static enum TermType implements Parcelable {

        /** month term type. */
        M,
        /** day term type. */
        D;
        
        /** The parcelable creator. */
        public static final Parcelable.Creator<TermType> CREATOR = new Parcelable.Creator<TermType>() {
            public TermType createFromParcel(Parcel in) {
                // Unknown names throw IllegalArgumentException. getDetails does not consult the
                // term type when it formats terms.
                return TermType.valueOf(in.readString());
            }
            
            public TermType[] newArray(int size) {
                return new TermType[size];
            }
        };
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(name());
        }
    }

}
