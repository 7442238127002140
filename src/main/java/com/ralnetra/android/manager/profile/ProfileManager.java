/*
 * Holds one signed-in member's profile state in a single object that can be passed between Android
 * components as a Parcelable: name fields, member type, enrollment statuses and errors for mobile
 * deposits and bill pay, transfer and ACH amount limits, and passcode flags. Package-level setters
 * fill the fields, and each write takes the object's lock, while getters read the fields directly.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the
 * two must change together. clear() and its three helper resets put the object back to its
 * starting state, and the Context constructor also runs clear(). Two static flags are shared by
 * every instance, are reset by any instance's clear(), and are never written to a Parcel.
 */
package com.ralnetra.android.manager.profile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.model.MemberType;

/**
 * Every setter writes inside synchronized(this), but getters read without the lock, so a reader on
 * another thread may not see a write at once.
 */
public class ProfileManager implements Parcelable {
    private static final String TAG = ProfileManager.class.getSimpleName();

    /**
     * No clear method resets this flag, so it keeps its value across clear() until
     * setPreAuthConfigSuccessful changes it.
     */
    private boolean preAuthConfigSuccessful = false;
    private String userName = null;
    private String lastName = null;
    private MemberType memberType;
    private EnrollmentStatus mobileDepositsStatus;
    /**
     * Set to a zero-length array by clearDepositsEnrollment, but it can hold null if the setter is
     * given null; the Parcel round trip keeps that null.
     */
    private Operation.ResponsePayload.Error[] mobileDepositsEnrollmentErrors;
    private double depositsLimitAmount = 0.0;
    /**
     * A boxed Boolean that goes back to null on every deposits reset, so callers can tell "not set
     * yet" apart from an explicit false.
     */
    private Boolean depositsFeeApplicable = null;
    private double depositsFeeAmount = 0.0;
    private boolean depositsUpdateFee = false;
    private boolean depositsUpdateTerms = false;

    private EnrollmentStatus billPayStatus;
    private StatusDetail[] billPayEligibilityStatusDetails;
    private Operation.ResponsePayload.Error[] billPayEligibilityErrors;
    /**
     * No clear method touches this flag; only setHasBillPayBillers or a Parcel read changes it.
     */
    private boolean hasBillPayBillers = false;

    /**
     * Starts as FAILED and clear() puts it back to FAILED, so a missing status reads the same as a
     * failed one.
     */
    private Operation.ResponsePayload.Status scheduledTransactionsStatus = Operation.ResponsePayload.Status.FAILED;

    private double minCCTransAmt = 0.0;
    private double maxInternalTransAmt = 0.0;
    private double minInternalTransAmt = 0.0;
    private int maxRegulationDCount = 0;

    private double maxM2MTransAmt = 0.0;
    private double minM2MTransAmt = 0.0;

    /**
     * Both permission flags start true and clear() sets them back to true, so permission is
     * granted until a setter turns it off.
     */
    private boolean transfersAllowed = true;
    private boolean achAllowed = true;

    private boolean passcodePromoShown = false;
    private boolean passcodeEnabled = false;

    private String extGuid = null;

    private double minAchTransAmt = 0.0;
    private double maxInMtAchAmt = 0.0;
    private double maxInAchAmt = 0.0;
    private double maxOutAchAmt = 0.0;

    private double minCCBalTransAmt = 0.0;
    private double maxCCBalTransAmt = 0.0;

    /**
     * The context argument is not used. Calling clear() sets both statuses to UNCHECKED, the error
     * and detail arrays to empty arrays, and the scheduled status to FAILED, replacing the field
     * initialisers' null statuses and arrays.
     */
    public ProfileManager(Context context) {
        clear();
    }

    /**
     * Reads values strictly in write order with no field tags. If one read is added, removed or
     * moved without the same change in writeToParcel, every later field gets the wrong bytes.
     */
    public ProfileManager(Parcel in) {
        // Booleans travel as ints. Only a stored 1 becomes true, and any other value becomes
        // false.
        preAuthConfigSuccessful = in.readInt() == 1;
        userName = in.readString();
        lastName = in.readString();
        mobileDepositsStatus = in.readParcelable(EnrollmentStatus.class.getClassLoader());
        memberType = in.readParcelable(MemberType.class.getClassLoader());

        depositsLimitAmount = in.readDouble();
        // readValue gives back exactly what writeValue stored, so null, true and false all survive
        // the round trip.
        depositsFeeApplicable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        depositsFeeAmount = in.readDouble();
        depositsUpdateFee = in.readInt() == 1;
        depositsUpdateTerms = in.readInt() == 1;
        // createTypedArray returns null when the writer stored a null array, and otherwise builds
        // each element with the given CREATOR.
        mobileDepositsEnrollmentErrors = in.createTypedArray(Operation.ResponsePayload.Error.CREATOR);

        billPayStatus = in.readParcelable(EnrollmentStatus.class.getClassLoader());
        billPayEligibilityStatusDetails = in.createTypedArray(StatusDetail.CREATOR);
        billPayEligibilityErrors = in.createTypedArray(Operation.ResponsePayload.Error.CREATOR);
        hasBillPayBillers = in.readInt() == 1;

        scheduledTransactionsStatus = in.readParcelable(Operation.ResponsePayload.Status.class.getClassLoader());

        minCCTransAmt = in.readDouble();
        maxInternalTransAmt = in.readDouble();
        minInternalTransAmt = in.readDouble();
        maxRegulationDCount = in.readInt();
        maxM2MTransAmt = in.readDouble();
        minM2MTransAmt = in.readDouble();

        transfersAllowed = in.readInt() == 1;
        achAllowed = in.readInt() == 1;

        passcodePromoShown = in.readInt() == 1;
        passcodeEnabled = in.readInt() == 1;

        extGuid = in.readString();
        minAchTransAmt = in.readDouble();
        maxInMtAchAmt = in.readDouble();
        maxInAchAmt = in.readDouble();
        maxOutAchAmt = in.readDouble();
        minCCBalTransAmt = in.readDouble();
        maxCCBalTransAmt = in.readDouble();
    }

    /**
     * Returns 0 because the object writes no file descriptors to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, preAuthConfigSuccessful true is written as 1, and the constructor reads 1
        // == 1 back as true.
        dest.writeInt(preAuthConfigSuccessful ? 1 : 0);
        dest.writeString(userName);
        dest.writeString(lastName);
        // writeParcelable also writes the class name, so a null status writes only a null marker
        // and readParcelable returns null. The enum types used here must be Parcelable.
        dest.writeParcelable(mobileDepositsStatus, flags);
        dest.writeParcelable(memberType, flags);

        dest.writeDouble(depositsLimitAmount);
        // writeValue is used instead of writeInt because the Boolean may be null and a primitive
        // int cannot carry that.
        dest.writeValue(depositsFeeApplicable);
        dest.writeDouble(depositsFeeAmount);
        dest.writeInt(depositsUpdateFee ? 1 : 0);
        dest.writeInt(depositsUpdateTerms ? 1 : 0);
        // writeTypedArray handles a null array by writing a length of -1, and createTypedArray
        // turns that back into null.
        dest.writeTypedArray(mobileDepositsEnrollmentErrors, flags);

        dest.writeParcelable(billPayStatus, flags);
        dest.writeTypedArray(billPayEligibilityStatusDetails, flags);
        dest.writeTypedArray(billPayEligibilityErrors, flags);
        dest.writeInt(hasBillPayBillers ? 1 : 0);

        // The scheduled status goes after the bill pay block and before the amount limits,
        // matching the position of its readParcelable call.
        dest.writeParcelable(scheduledTransactionsStatus, flags);

        dest.writeDouble(minCCTransAmt);
        dest.writeDouble(maxInternalTransAmt);
        dest.writeDouble(minInternalTransAmt);
        dest.writeInt(maxRegulationDCount);

        dest.writeDouble(maxM2MTransAmt);
        dest.writeDouble(minM2MTransAmt);

        dest.writeInt(transfersAllowed ? 1 : 0);
        dest.writeInt(achAllowed ? 1 : 0);

        dest.writeInt(passcodePromoShown ? 1 : 0);
        dest.writeInt(passcodeEnabled ? 1 : 0);

        // A new field can be added safely by appending it here and appending the matching read at
        // the end of the Parcel constructor.
        dest.writeString(extGuid);
        dest.writeDouble(minAchTransAmt);
        dest.writeDouble(maxInMtAchAmt);
        dest.writeDouble(maxInAchAmt);
        dest.writeDouble(maxOutAchAmt);
        dest.writeDouble(minCCBalTransAmt);
        dest.writeDouble(maxCCBalTransAmt);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<ProfileManager> CREATOR = new Creator<ProfileManager>() {
        @Override
        public ProfileManager createFromParcel(Parcel source) {
            return new ProfileManager(source);
        }

        @Override
        public ProfileManager[] newArray(int size) {
            return new ProfileManager[size];
        }
    };

    /**
     * Resets the general fields and both static flags under one lock. It then calls the three
     * helper resets, which each take the lock on their own, so another thread can see the general
     * fields cleared before the deposit, bill pay and ACH fields are.
     */
    public void clear() {
        synchronized (this) {
            this.userName = null;
            this.lastName = null;
            this.memberType = null;
            this.scheduledTransactionsStatus = Operation.ResponsePayload.Status.FAILED;
            this.minCCTransAmt = 0.0;
            this.maxInternalTransAmt = 0.0;
            this.minInternalTransAmt = 0.0;
            this.maxRegulationDCount = 0;
            this.maxM2MTransAmt = 0.0;
            this.minM2MTransAmt = 0.0;
            transfersAllowed = true;
            achAllowed = true;
            passcodePromoShown = false;
            passcodeEnabled = false;
            extGuid = null;
            // These fields are static, so clearing any one instance also resets them for every
            // other instance in the process.
            showedLocalBillers = false;
            debitAddressVerified = false;
            minCCBalTransAmt = 0.0;
            maxCCBalTransAmt = 0.0;
        }
        // These calls run after the synchronized block ends. Each helper is final, so these calls
        // from clear(), including the one made from the constructor, always run the code shown
        // here.
        clearDepositsEnrollment();
        clearBillPayEligibility();
        clearAchTransfer();
    }

    /**
     * Puts the deposits status back to UNCHECKED and clears the limit, fee and update flags. It
     * leaves the fee-applicable value null and replaces the errors with a fresh empty array.
     */
    public final void clearDepositsEnrollment() {
        synchronized (this) {
            this.mobileDepositsStatus = EnrollmentStatus.UNCHECKED;
            this.depositsLimitAmount = 0.0;
            this.depositsFeeApplicable = null;
            this.depositsFeeAmount = 0.0;
            this.depositsUpdateFee = false;
            this.depositsUpdateTerms = false;
            // A zero-length array rather than null, so code that reads the errors right after a
            // reset can iterate without a null check.
            mobileDepositsEnrollmentErrors = new Operation.ResponsePayload.Error[0];
        }
    }

    /**
     * Resets the bill pay status and both of its arrays together. hasBillPayBillers is left
     * unchanged.
     */
    public final void clearBillPayEligibility() {
        synchronized (this) {
            this.billPayStatus = EnrollmentStatus.UNCHECKED;
            this.billPayEligibilityStatusDetails = new StatusDetail[0];
            this.billPayEligibilityErrors = new Operation.ResponsePayload.Error[0];

        }
    }

    /**
     * Replaces only the details array. The bill pay status and errors keep their current values.
     */
    public final void clearBillPayEligibilityStatusDetails() {
        synchronized (this) {
            this.billPayEligibilityStatusDetails = new StatusDetail[0];
        }
    }

    /**
     * Zeroes the four ACH amount limits only. achAllowed is reset by clear(), not here.
     */
    public final void clearAchTransfer() {
        synchronized (this) {
            minAchTransAmt = 0.0;
            maxInMtAchAmt = 0.0;
            maxInAchAmt = 0.0;
            maxOutAchAmt = 0.0;
        }
    }


    /**
     * Like every getter below, this returns the field as it is, without taking the lock or copying
     * anything.
     */
    public boolean isPreAuthConfigSuccessful() {
        return preAuthConfigSuccessful;
    }

    public String getUserName() {
        return userName;
    }

    public String getLastName() {
        return lastName;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    public EnrollmentStatus getMobileDepositsStatus() {
        return mobileDepositsStatus;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object's state. After
     * a reset it is empty, not null.
     */
    public Operation.ResponsePayload.Error[] getMobileDepositsEnrollmentErrors() {
        return mobileDepositsEnrollmentErrors;
    }

    public double getDepositsLimitAmount() {
        return depositsLimitAmount;
    }

    /**
     * May return null after a reset, so callers that unbox this value need to check for null
     * first.
     */
    public Boolean getDepositsFeeApplicable() {
        return depositsFeeApplicable;
    }

    public double getDepositsFeeAmount() {
        return depositsFeeAmount;
    }

    public boolean isDepositsUpdateFee() {
        return depositsUpdateFee;
    }

    public boolean isDepositsUpdateTerms() {
        return depositsUpdateTerms;
    }

    public EnrollmentStatus getBillPayStatus() {
        return billPayStatus;
    }

    /**
     * After a reset, or after clearBillPayEligibilityStatusDetails, this is an empty array.
     */
    public StatusDetail[] getBillPayEligibilityStatusDetails() {
        return billPayEligibilityStatusDetails;
    }

    public Operation.ResponsePayload.Error[] getBillPayEligibilityErrors() {
        return billPayEligibilityErrors;
    }

    public Operation.ResponsePayload.Status getScheduledTransactionsStatus() {
        return scheduledTransactionsStatus;
    }

    public double getMinCCTransAmt() {
        return this.minCCTransAmt;
    }

    public double getMaxInternalTransAmt() {
        return this.maxInternalTransAmt;
    }

    public double getMinInternalTransAmt() {
        return this.minInternalTransAmt;
    }

    /**
     * Unlike the amount limits, this is an int count. It is 0 after clear() and until a setter
     * runs.
     */
    public int getMaxRegulationDCount() {
        return this.maxRegulationDCount;
    }


    public double getMaxM2MTransAmt() {
        return maxM2MTransAmt;
    }


    public double getMinM2MTransAmt() {
        return minM2MTransAmt;
    }

    public boolean isTransfersAllowed() {
        return transfersAllowed;
    }

    public boolean isAchAllowed() {
        return achAllowed;
    }

    public boolean hasPasscodePromoShown() {
        return passcodePromoShown;
    }

    public boolean isPasscodeEnabled() {
        return passcodeEnabled;
    }

    public String getExtGuid() {
        return extGuid;
    }

    public double getMinAchTransAmt() {
        return minAchTransAmt;
    }

    public double getMaxInMtAchAmt() {
        return maxInMtAchAmt;
    }

    public double getMaxInAchAmt() {
        return maxInAchAmt;
    }

    public double getMaxOutAchAmt() {
        return maxOutAchAmt;
    }

    public boolean hasBillPayBillers() {
        return hasBillPayBillers;
    }

    public double getMinCCBalTransAmt() {
        return minCCBalTransAmt;
    }

    public double getMaxCCBalTransAmt() {
        return maxCCBalTransAmt;
    }

    /**
     * One of four public setters; the rest are package-private. All setters share the same
     * pattern: an optional log line, then one field write under the object's lock.
     */
    public void setPreAuthConfigSuccessful(boolean isSuccessful) {
        // Checking isLoggable first means the log message string is only built when INFO logging
        // is on for this tag.
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting preAuthConfigSuccessful value as " + isSuccessful);
        }
        synchronized (this) {
            this.preAuthConfigSuccessful = isSuccessful;
        }
    }

    /**
     * Package-private, so only code in this package can change the name fields.
     */
    void setUserName(String userName) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting profile userName value as " + userName);
        }
        synchronized (this) {
            this.userName = userName;
        }
    }

    void setLastName(String lastName) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting profile lastName value as " + lastName);
        }
        synchronized (this) {
            this.lastName = lastName;
        }
    }

    void setMobileDepositsStatus(EnrollmentStatus mobileDepositsStatus) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits enrollment status value as " + mobileDepositsStatus);
        }
        synchronized (this) {
            this.mobileDepositsStatus = mobileDepositsStatus;
        }
    }

    void setMemberType(MemberType memberType) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting member type as " + memberType);
        }
        synchronized (this) {
            this.memberType = memberType;
        }
    }

    /**
     * Java arrays log through their default toString, so this line shows the array type and hash,
     * not the error entries.
     */
    void setMobileDepositsEnrollmentErrors(Operation.ResponsePayload.Error[] mobileDepositsEnrollmentErrors) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits enrollment errors as " + mobileDepositsEnrollmentErrors);
        }
        synchronized (this) {
            this.mobileDepositsEnrollmentErrors = mobileDepositsEnrollmentErrors;
        }
    }

    void setDepositsLimitAmount(double limit) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits limit amount as " + limit);
        }
        synchronized (this) {
            this.depositsLimitAmount = limit;
        }
    }

    void setDepositsFeeApplicable(Boolean isApplicable) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits fee applicable as " + isApplicable);
        }
        synchronized (this) {
            this.depositsFeeApplicable = isApplicable;
        }
    }

    void setDepositsFeeAmount(double amount) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits fee amount as " + amount);
        }
        synchronized (this) {
            this.depositsFeeAmount = amount;
        }
    }

    void setDepositsUpdateFee(boolean updateFee) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits update fee as " + updateFee);
        }
        synchronized (this) {
            this.depositsUpdateFee = updateFee;
        }
    }

    void setDepositsUpdateTerms(boolean updateTerms) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting mobile deposits update terms as " + updateTerms);
        }
        synchronized (this) {
            this.depositsUpdateTerms = updateTerms;
        }
    }

    /**
     * Public, unlike the deposits status setter, so code outside this package can change the bill
     * pay status directly.
     */
    public void setBillPayStatus(EnrollmentStatus billPayStatus) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting bill pay status as " + billPayStatus);
        }
        synchronized (this) {
            this.billPayStatus = billPayStatus;
        }
    }

    /**
     * Despite its singular name, this replaces the whole details array with the reference it is
     * given, and the array is not copied.
     */
    void setBillPayEligibilityStatusDetail(StatusDetail[] billPayEligibilityStatusDetails) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting bill pay eligibility status details as " + billPayEligibilityStatusDetails);
        }
        synchronized (this) {
            this.billPayEligibilityStatusDetails = billPayEligibilityStatusDetails;
        }
    }

    void setBillPayEligibilityErrors(Operation.ResponsePayload.Error[] billPayEligibilityErrors) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting bill pay eligibility errors as " + billPayEligibilityErrors);
        }
        synchronized (this) {
            this.billPayEligibilityErrors = billPayEligibilityErrors;
        }
    }

    void setScheduledTransactionsStatus(Operation.ResponsePayload.Status scheduledTransactionsStatus) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting scheduled transactions status as " + scheduledTransactionsStatus);
        }
        synchronized (this) {
            this.scheduledTransactionsStatus = scheduledTransactionsStatus;
        }
    }

    void setMinCCTransAmt(double minCCTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting minCCTransAmt as " + minCCTransAmt);
        }
        synchronized (this) {
            this.minCCTransAmt = minCCTransAmt;
        }
    }

    void setMaxInternalTransAmt(double maxInternalTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxInternalTransAmt as " + maxInternalTransAmt);
        }
        synchronized (this) {
            this.maxInternalTransAmt = maxInternalTransAmt;
        }
    }

    void setMinInternalTransAmt(double minInternalTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting minInternalTransAmt as " + minInternalTransAmt);
        }
        synchronized (this) {
            this.minInternalTransAmt = minInternalTransAmt;
        }
    }

    void setMaxRegulationDCount(int maxRegulationDCount) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxRegulationDCount as " + maxRegulationDCount);
        }
        synchronized (this) {
            this.maxRegulationDCount = maxRegulationDCount;
        }
    }

    void setMaxM2MTransAmt(double maxM2MTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxM2MTransAmt as " + maxM2MTransAmt);
        }
        synchronized (this) {
            this.maxM2MTransAmt = maxM2MTransAmt;
        }
    }

    void setMinM2MTransAmt(double minM2MTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting minM2MTransAmt as " + minM2MTransAmt);
        }
        synchronized (this) {
            this.minM2MTransAmt = minM2MTransAmt;
        }
    }

    void setTransfersAllowed(boolean allowed) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting transfersAllowed as " + allowed);
        }
        synchronized (this) {
            this.transfersAllowed = allowed;
        }
    }

    void setAchAllowed(boolean achAllowed) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting achAllowed as " + achAllowed);
        }
        synchronized (this) {
            this.achAllowed = achAllowed;
        }
    }

    /**
     * Public, so code outside this package can record that the passcode promotion was shown.
     * clear() sets it back to false.
     */
    public void setPasscodePromoShown(boolean passcodePromoShownValue) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting Passcode Promo Shown Status as " + passcodePromoShownValue);
        }
        synchronized (this) {
            this.passcodePromoShown = passcodePromoShownValue;
        }
    }

    void setPasscodeEnabled(boolean passcodeEnabled) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting Passcode Enabled as " + passcodeEnabled);
        }
        synchronized (this) {
            this.passcodeEnabled = passcodeEnabled;
        }
    }

    void setExtGuid(String extGuid) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting external guid as " + extGuid);
        }
        synchronized (this) {
            this.extGuid = extGuid;
        }
    }

    /**
     * Stores the minimum ACH amount. clearAchTransfer and clear() both zero it.
     */
    void setMinAchTransAmt(double minTransAmount) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting minAchTransAmt as " + minTransAmount);
        }
        synchronized (this) {
            this.minAchTransAmt = minTransAmount;
        }
    }

    void setMaxInMtAchAmt(double maxInAchTransAmount) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxInMtAchAmt as " + maxInAchTransAmount);
        }
        synchronized (this) {
            this.maxInMtAchAmt = maxInAchTransAmount;
        }
    }

    void setMaxInAchAmt(double achDepositLimit) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxInAchAmt as " + achDepositLimit);
        }
        synchronized (this) {
            this.maxInAchAmt = achDepositLimit;
        }
    }

    void setMaxOutAchAmt(double maxOutTransAmount) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxOutAchAmt as " + maxOutTransAmount);
        }
        synchronized (this) {
            this.maxOutAchAmt = maxOutTransAmount;
        }
    }

    /**
     * Public, and no reset method changes this flag, so the value set here stays until it is set
     * again or read from a Parcel.
     */
    public void setHasBillPayBillers(boolean hasBillPayBillers) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting hasBillPayBillers as " + hasBillPayBillers);
        }
        synchronized (this) {
            this.hasBillPayBillers = hasBillPayBillers;
        }
    }

    void setMinCCBalTransAmt(double minCCBalTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting minCCBalTransAmt as " + minCCBalTransAmt);
        }
        synchronized (this) {
            this.minCCBalTransAmt = minCCBalTransAmt;
        }
    }

    void setMaxCCBalTransAmt(double maxCCBalTransAmt) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Setting maxCCBalTransAmt as " + maxCCBalTransAmt);
        }
        synchronized (this) {
            this.maxCCBalTransAmt = maxCCBalTransAmt;
        }
    }
    /**
     * Static, so one value is shared by all instances. These two flags are not written to a Parcel
     * and are reset only by clear() or their own setters.
     */
    private static boolean showedLocalBillers = false;
    private static boolean debitAddressVerified = false;

    public static boolean isShowedLocalBillers() {
        return showedLocalBillers;
    }

    /**
     * Writes the static field without locking, unlike the instance setters.
     */
    public static void setShowedLocalBillers(boolean showedLocalBillers) {
        ProfileManager.showedLocalBillers = showedLocalBillers;
    }

    /**
     * Reads the static debitAddressVerified field that clear() resets to false.
     */
    public static boolean isAddressVerified() {return debitAddressVerified;}

    /**
     * Sets the static debitAddressVerified field without locking. Every instance sees the change,
     * and every instance's clear() sets it back to false.
     */
    public static void setAddressVerified(boolean verified) {debitAddressVerified = verified;}
}
