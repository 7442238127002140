/*
 * Turns server error codes into dialog fragments that are ready to show. The first construction
 * fills a static map from error code to DialogDetail through the five load methods, resolving
 * every title, message and button text from the application context at that moment; later
 * constructions reuse that map. createDialog(OperationResponse) takes the first error's code and
 * message from the response and hands them to createDialog(String, String). That method trims the
 * code, looks up its DialogDetail, fills a Bundle according to the detail's DialogType and
 * instantiates the detail's fragment class by name. Unknown or empty codes fall through to
 * createGenericNetworkDialog, and createCustomDialog builds an OK dialog from caller text without
 * touching the map.
 */
package com.ralnetra.android.common.exception;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ralnetra.android.R;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.GenericPositiveDialogFragment;
import com.ralnetra.android.dialog.fragment.InvalidSessionDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.QliNoLongerValidDialogFragment;
import com.ralnetra.android.dialog.fragment.RequiredUpgradeDialogFragment;
import com.ralnetra.android.transfers.fragment.TransferHomeFragment;

import java.util.HashMap;

/**
 * This class is responsible for dialog fragment creation of unexpected responses.  Error codes
 * are mapped to their dialog details in the load*Messages methods of this class.
 */
public class ResponseAlertDialogFactory {

    /**
     * Holds the application context taken from the activity passed to the constructor; every
     * string lookup in this class, in the load methods and in the create methods, goes through it.
     */
    protected Context context;
    /**
     * Static and rewritten by every constructor call, but read only by the load methods, which the
     * constructor runs only while the map is still null; entries stored at the first construction
     * therefore keep that first value unless a public load method is called again.
     */
    private static boolean telephonySupported = false;

    /**
     * Needs a FragmentActivity only to reach its application context; the instance keeps no
     * reference to the activity itself.
     */
    public ResponseAlertDialogFactory(final FragmentActivity context) {
        this.context = context.getApplicationContext();
        // Must run before the load calls below, because many entries pick between
        // ContactUsDialogFragment and OkDialogFragment from this flag.
        telephonySupported = AndroidUtils.isTelephonySupported(this.context);
        // The map is static, so only the first instance builds it; the null check keeps later
        // instances from rebuilding it, and strings resolved at that time stay in the map from
        // then on.
        if(dialogDetails==null) {
            // The map must exist before any load method runs, since each one calls put on it
            // directly.
            dialogDetails = new HashMap<String, DialogDetail>();
            // The five load methods register disjoint sets of codes, so their order does not
            // change the result; if two ever registered the same key, HashMap.put would let the
            // later call replace the earlier entry.
            loadAuthenticationMessages();
            loadNativeBankingMessages();
            loadGenericMessages();
            loadBillPayMessages();
            loadCreditCardMessages();
        }
    }

    /**
     * Entry point for a REST response: only the first element of the payload's errors array is
     * used, and any further errors are ignored.
     */
    public DialogFragment createDialog(final Operation.OperationResponse response) {

    // Empty defaults send a null response or an empty errors array to the generic network dialog,
    // since no entry is registered under the empty string and the empty message is replaced
    // downstream.
    String errorCode = "";
    String errorMessage = "";

        // The length check guards the errors[0] reads below; an array that is present but empty is
        // treated like no errors at all.
        if (response!=null && response.getPayload().errors!=null && response.getPayload().errors.length>0) {

            // errorMsg may be null or empty; createDialog replaces either with the generic network
            // text.
            errorCode = response.getPayload().errors[0].errorCode;
            errorMessage = response.getPayload().errors[0].errorMsg;
        }
        // Example: a payload whose first error has code "NB04" and message M yields an
        // OkDialogFragment titled from error_nb04_dialog_title, with M as its message.
        return createDialog(errorCode, errorMessage);
    }


    /**
     * Looks up the trimmed code in the shared map and fills the fragment arguments according to
     * the entry's DialogType; an unmatched code gives the generic network dialog, so a fragment is
     * returned whatever code arrives.
     */
    public DialogFragment createDialog(String errorCode, String errorMessage) {
        DialogFragment dialog;
        // TextUtils.isEmpty is true for null and for a zero-length string, so both get the generic
        // network error text; a message made only of spaces is kept as it is.
        if (TextUtils.isEmpty(errorMessage))
            errorMessage = context.getString(R.string.generic_network_error_dialog_text);

        // Trimming lets codes with surrounding whitespace match, e.g. " AA01 " finds the "AA01"
        // entry; the registered keys themselves carry no whitespace.
        DialogDetail dialogDetail = dialogDetails.get(errorCode.trim());
        if (dialogDetail != null) {
            Bundle arguments = new Bundle();
            // NONE has no case, so for AA02, MC01 and NB09 the Bundle stays empty and the fragment
            // is created with no title, message or button text.
            switch(dialogDetail.type) {
                // Most entries use this type: a fixed title from the map paired with the message
                // the server sent, or the generic network text if it sent none.
                case TITLE_INCLUDED:
                    arguments.putString(
                            "dialog_fragment_title", dialogDetail.title);
                    arguments.putString(
                            "dialog_fragment_message", errorMessage);
                    break;
                // Only the message is passed; the entry's title field is null for this type (RM01)
                // and is not read.
                case DYNAMIC_MESSAGE:
                    arguments.putString(
                            "dialog_fragment_message", errorMessage);
                    break;
                // Here the server message is dropped in favour of the stored text, so RM09 and
                // -2000 always show the same message whatever the response carried.
                case TITLE_AND_MESSAGE_INCLUDED:
                    arguments.putString(
                            "dialog_fragment_title", dialogDetail.title);
                    arguments.putString(
                            "dialog_fragment_message", dialogDetail.message);
                    break;
                // Adds a button label to what TITLE_INCLUDED passes; only AA01 and NB15 use this
                // type, both with GenericPositiveDialogFragment.
                case TITLE_MESSAGE_AND_BUTTON_INCLUDED:
                    arguments.putString(
                            "dialog_fragment_title", dialogDetail.title);
                    arguments.putString(
                            "dialog_fragment_message", errorMessage);
                    arguments.putString(
                            "dialog_fragment_positive_button_text", dialogDetail.positiveButtonText);
                    break;
            }
            // Fragment.instantiate creates the class by name through its no-argument constructor
            // and attaches the Bundle as its arguments; the cast requires every registered clazz
            // to be a DialogFragment subclass.
            dialog = (DialogFragment)Fragment.instantiate(context, dialogDetail.clazz.getName(), arguments);
        } else {
            // If no matches for code, return generic dialog
            dialog = createGenericNetworkDialog();
        }
        return dialog;
    }

    /**
     * Fallback used by createDialog for unknown codes and callable directly; it ignores any server
     * message and always pairs the system error title with the generic network text.
     */
    public DialogFragment createGenericNetworkDialog() {
        Bundle arguments = new Bundle();
        arguments.putString(
                "dialog_fragment_title",
                context.getString(R.string.system_error_dialog_title));
        arguments.putString(
                "dialog_fragment_message",
                context.getString(R.string.generic_network_error_dialog_text));
        // Built fresh on each call, so every caller gets its own fragment instance.
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(context, OkDialogFragment.class.getName(), arguments);
        return dialog;
    }

    /**
     * Builds an OK dialog from caller text without consulting the error map.
     */
    public DialogFragment createCustomDialog(String title, String message) {
        // Only null triggers the defaults here, unlike the isEmpty check in createDialog, so an
        // empty title or message is shown as an empty string.
        if (title == null) title = context.getString(R.string.system_error_dialog_title);
        // The default message is generic_error_dialog_text, not the network error text used by the
        // other two create methods.
        if (message == null) message = context.getString(R.string.generic_error_dialog_text);
        Bundle arguments = new Bundle();
        arguments.putString(
                "dialog_fragment_title",
                title);
        arguments.putString(
                "dialog_fragment_message",
                message);
        // Always OkDialogFragment, the same class createGenericNetworkDialog uses.
        DialogFragment dialog = (DialogFragment)Fragment.instantiate(context, OkDialogFragment.class.getName(), arguments);
        return dialog;
    }

    /**
     * Tells createDialog which Bundle keys to fill for an entry; it decides only the arguments,
     * while the fragment class comes separately from DialogDetail.clazz.
     */
    public enum DialogType {TITLE_INCLUDED, DYNAMIC_MESSAGE,
                            TITLE_AND_MESSAGE_INCLUDED,
                            TITLE_MESSAGE_AND_BUTTON_INCLUDED,
                            /**
                             * NONE is matched by no switch case and so yields an empty argument
                             * Bundle.
                             */
                            NONE}
    /**
     * Non-static inner class, so each instance needs an enclosing factory and is created inside
     * the instance load methods; its package-private fields are written directly there.
     */
    public class DialogDetail {
        /**
         * Selects which of the fields below createDialog reads; fields a type does not read are
         * left null.
         */
        DialogType type;
        String title;
        /**
         * Read only for TITLE_AND_MESSAGE_INCLUDED; for the other types the server message is used
         * instead.
         */
        String message;
        /**
         * Read only for TITLE_MESSAGE_AND_BUTTON_INCLUDED.
         */
        String positiveButtonText;
        /**
         * Fragment class instantiated by name in createDialog; every registered entry sets it,
         * since createDialog calls getName on it for each matched code.
         */
        Class<?> clazz;
    }

    // Error code to dialog detail map
    private static HashMap<String, DialogDetail> dialogDetails;

    /**
     * Registers the AA and RM codes; like the other load methods it must run after the map is
     * created and after telephonySupported is set.
     */
    private void loadAuthenticationMessages() {
        // A new DialogDetail is made for every key because put stores the reference; reusing one
        // object would make all its keys share the last values written to it.
        DialogDetail dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_MESSAGE_AND_BUTTON_INCLUDED;
        dialogDetail.title = context.getString(R.string.login_retry_dialog_title);
        dialogDetail.positiveButtonText = context.getString(R.string.retry_text);
        dialogDetail.clazz = GenericPositiveDialogFragment.class;
        dialogDetails.put("AA01", dialogDetail);
        dialogDetail = new DialogDetail();
        // AA02 carries no title or text, so InvalidSessionDialogFragment receives an empty Bundle.
        dialogDetail.type = DialogType.NONE;
        dialogDetail.clazz = InvalidSessionDialogFragment.class;
        dialogDetails.put("AA02", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.unable_to_authenticate_title);
        // Codes with this branch show ContactUsDialogFragment when AndroidUtils reported telephony
        // support and a plain OkDialogFragment otherwise; the choice is fixed when the entry is
        // stored.
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("AA04", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_aa06_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("AA06", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_aa07_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("AA07", dialogDetail);

        // AA08 shares the AA04 title but always uses OkDialogFragment, with no telephony branch.
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.unable_to_authenticate_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("AA08", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        // AA11 reuses the NB05 title resource and follows the telephony flag, as NB05 does.
        dialogDetail.title = context.getString(R.string.error_nb05_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("AA11", dialogDetail);
        dialogDetail = new DialogDetail();
        // RM01 shows only the server message, with no title from the map.
        dialogDetail.type = DialogType.DYNAMIC_MESSAGE;
        dialogDetail.clazz = QliNoLongerValidDialogFragment.class;
        dialogDetails.put("RM01", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        // RM02 and RM04 share one title resource, stored in separate DialogDetail objects.
        dialogDetail.title = context.getString(R.string.error_rm02_rm04_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("RM02", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_rm02_rm04_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("RM04", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.check_status_failure_qli_locked_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("RM06", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_rm07_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("RM07", dialogDetail);
        dialogDetail = new DialogDetail();
        // RM09 stores both texts, so the server's message for this code is never shown.
        dialogDetail.type = DialogType.TITLE_AND_MESSAGE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_rm09_dialog_title);
        dialogDetail.message = context.getString(R.string.error_rm09_dialog_message);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("RM09", dialogDetail);
    }

    /**
     * Registers codes outside the prefixed groups, including the keys "-2000" and "-1000", which
     * are matched as plain strings like any other code.
     */
    private void loadGenericMessages() {
        DialogDetail dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        // 000E and -1000 get the same system error title together with the server message.
        dialogDetails.put("000E", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.unable_to_authenticate_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        // 0009 shares the unable_to_authenticate_title resource with AA04 and follows the
        // telephony flag.
        dialogDetails.put("0009", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_g001_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("G001", dialogDetail);
        dialogDetail = new DialogDetail();
        // MC01 has no text of its own; RequiredUpgradeDialogFragment gets an empty Bundle.
        dialogDetail.type = DialogType.NONE;
        dialogDetail.clazz = RequiredUpgradeDialogFragment.class;
        dialogDetails.put("MC01", dialogDetail);
        dialogDetail = new DialogDetail();
        // -2000 ignores any server message and always shows the no-connection title and text.
        dialogDetail.type = DialogType.TITLE_AND_MESSAGE_INCLUDED;
        dialogDetail.title = context.getString(R.string.no_connection_dialog_title);
        dialogDetail.message = context.getString(R.string.no_connection_dialog_text);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("-2000", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("-1000", dialogDetail);
    }

    /**
     * Registers the NB codes; several share titles, e.g. NB05 and NB14 both use
     * error_nb05_dialog_title with the telephony-dependent class, and NB13 and NB18 share
     * error_nb13_dialog_title.
     */
    private void loadNativeBankingMessages() {
        DialogDetail dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb03_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB03", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb04_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB04", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb05_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB05", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb06_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB06", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb08_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB08", dialogDetail);
        dialogDetail = new DialogDetail();
        // NB09 opens a dialog fragment nested in TransferHomeFragment, with an empty Bundle since
        // its type is NONE.
        dialogDetail.type = DialogType.NONE;
        dialogDetail.clazz = TransferHomeFragment.AddM2MAccountDialogFragment.class;
        dialogDetails.put("NB09", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb12_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB12", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb13_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB13", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb05_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB14", dialogDetail);
        dialogDetail = new DialogDetail();
        // NB15 is one of the two entries with a button label, taken from try_again_text rather
        // than the retry_text used by AA01.
        dialogDetail.type = DialogType.TITLE_MESSAGE_AND_BUTTON_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb15_dialog_title);
        dialogDetail.positiveButtonText = context.getString(R.string.try_again_text);
        dialogDetail.clazz = GenericPositiveDialogFragment.class;
        dialogDetails.put("NB15", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb17_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB17", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb13_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB18", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        // NB26 and NB31 always use OkDialogFragment with the system error title, while NB27, NB29
        // and NB32 use the same title but follow the telephony flag.
        dialogDetails.put("NB26", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB27", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB29", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB31", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("NB32", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.transfer_invalid_date_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        // NB33 and NB36 take their titles from transfer-related resources rather than from an
        // error_nb resource.
        dialogDetails.put("NB33", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.ach_transfer_nb36_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB36", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb40_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB40", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb41_nb42_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        // NB41 and NB42 share error_nb41_nb42_dialog_title in separate entries.
        dialogDetails.put("NB41", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb41_nb42_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB42", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_nb43_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("NB43", dialogDetail);
    }

    /**
     * Public, unlike the first three loaders; a later call re-puts every BP entry with fresh
     * objects, the current telephonySupported value and this instance's context, replacing what
     * the first construction stored.
     */
    public void loadBillPayMessages() {

        DialogDetail dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        // BP09 and BP10 follow the telephony flag; the other eligibility-titled codes (BP22 to
        // BP24, BP28, BP30, BP31) always use OkDialogFragment.
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("BP09", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("BP10", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP11", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP12", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP13", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP14", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_billpay_duplicate_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP15", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_billpay_invalid_date_range_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP16", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_billpay_cancel_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP17", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        // BP18 is the only make-payment entry that follows the telephony flag; BP11 to BP14 and
        // BP19 to BP21 always use OkDialogFragment.
        if (telephonySupported) {
            dialogDetail.clazz = ContactUsDialogFragment.class;
        } else {
            dialogDetail.clazz = OkDialogFragment.class;
        }
        dialogDetails.put("BP18", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP19", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP20", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_make_payment_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP21", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP22", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP23", dialogDetail);
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP24", dialogDetail);

        // BP25 and BP29 share add_biller_error, while BP37 and BP39 share
        // billpay_add_biller_label.
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.add_biller_error);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP25", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_enrollment_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP27", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP28", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.add_biller_error);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP29", dialogDetail);


        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP30", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_eligibility_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP31", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_add_biller_label);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP37", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.billpay_add_biller_label);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP39", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        // BP49, BP50 and BP51 all use delete_biller_error_pending_title with the server message.
        dialogDetail.title = context.getString(R.string.delete_biller_error_pending_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP49", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.delete_biller_error_pending_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP50", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.delete_biller_error_pending_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("BP51", dialogDetail);
    }

    /**
     * Public like loadBillPayMessages, so a repeat call replaces its entries; besides the CC codes
     * it registers PS01 to PS08, whose titles come from profile resources. Every entry here is
     * TITLE_INCLUDED with OkDialogFragment, so the server message is always shown.
     */
    public void loadCreditCardMessages() {
        //Credit Card Dialog Errors
        DialogDetail dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC07", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC08", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC09", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC10", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC11", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC12", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC13", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC14", dialogDetail);

        // CC15 is the only CC code with the delete title; CC07 to CC14 and CC16 to CC19 share
        // dialog_cc_add_title.
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_delete_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC15", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC16", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC17", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC18", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.dialog_cc_add_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC19", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        // CC20 and CC21 fall back to the system error title with the server message.
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC20", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.system_error_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC21", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.error_cc22_dialog_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC22", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.reward_history_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC25", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.reward_redeem_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("CC26", dialogDetail);

        // PS01 and PS03 share one title, as do PS04 and PS05, and PS06 and PS07; PS02 and PS08
        // have titles of their own.
        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_password_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS01", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_invalid_password_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS02", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_password_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS03", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_question_ps04_ps05_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS04", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_question_ps04_ps05_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS05", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_question_ps06_ps07_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS06", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_question_ps06_ps07_error_title);
        dialogDetail.clazz = OkDialogFragment.class;
        dialogDetails.put("PS07", dialogDetail);

        dialogDetail = new DialogDetail();
        dialogDetail.type = DialogType.TITLE_INCLUDED;
        dialogDetail.title = context.getString(R.string.profile_updating_password_incorrect_title);
        dialogDetail.clazz = OkDialogFragment.class;
        // The constructor's last load call ends here; after it the map holds every code
        // createDialog can match, and any other code leads to the generic network dialog.
        dialogDetails.put("PS08", dialogDetail);
    }

}
