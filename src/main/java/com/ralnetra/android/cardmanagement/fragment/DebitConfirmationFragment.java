/*
 * Shows the final confirmation screen for three debit card flows: a new card, a replacement card,
 * or a PIN update. Which flow applies is decided by checking the hosting activity's class, so the
 * same layout shows or hides rows for each case. onCreate gathers the cached REST responses and
 * debit card data from the application, reads the arguments for the current flow, and resolves the
 * payment account. onCreateView then fills in the card type, holder, linked accounts, shipping and
 * fee rows, disclosure HTML and confirmation number. onCreate must run first, because every field
 * the view reads is set there.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.NewDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.UpdatePINActivity;
import com.ralnetra.android.cardmanagement.common.CardManagementUtils;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.cardmanagement.rest.DebitCardFAQOperation;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;

import java.text.DecimalFormat;

public class DebitConfirmationFragment extends NFCUFragment {

	//These keys point to the FAQ blurbs based on speed of shipping
	private static final String STANDARD_KEY = "3989efb4-a79c-4ca0-9ca1-9a1715cf5a6d";
	/**
	 * These FAQ keys are passed to CardManagementUtils.getHTML in onCreateView. STANDARD_KEY is
	 * used when shipping is "Standard", and EXPEDITED_KEY for any other shipping value.
	 */
	private static final String EXPEDITED_KEY = "e14f210e-f235-41ff-a583-cc6454b1770c";
	/**
	 * Supplies the new-card and replace-card fees shown in the fee row for expedited shipping.
	 */
	private DebitCardInfoOperation.Response debitCardResponse;
	private DebitCardData debitCardData;
	private AccountDetailsOperation.Response acctDetailsResponse;
	private TextView linkedAccountsText;
	private TextView addressText;
	/**
	 * Set only in the new-card and replace-card flows; onCreateView compares it case-insensitively
	 * with "Expedited" and "Standard".
	 */
	private String shippingChosen;
	private String paymentAccountId;
	/**
	 * The eligible account whose id matches paymentAccountId; it is read only to build the
	 * expedited fee text.
	 */
	private Account paymentAccount;
	private TextView shippingText;
	private TextView shippingFeeText;
	private TableRow shippingView;
	private TableRow shippingFeeView;
	private ImageView dividerConfirmationView;
	private TableRow confirmationView;
	private TextView confirmationText;
	private TextView congratsView;
	/**
	 * Set only in the new-card flow and matched against eligibleAccounts to find the second linked
	 * account.
	 */
	private String savingsAcctId;
	private TextView cardTypeText;
	private TextView cardHolderText;
	/**
	 * Set only in the replace-card and update-PIN flows; it supplies the card type, holder name
	 * and linked accounts.
	 */
	private DebitCardData.DebitCard cardChosen;
	private WebView dislcosureView;
	private String htmlToUse = "<link rel='stylesheet' type='text/css' href='site.css'  />";
	private Button doneBtn;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both responses and the debit card data come from the application-level cache, and
		// onCreateView dereferences them without null checks.
		debitCardResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), DebitCardInfoOperation.Response.class);
		acctDetailsResponse = OperationIntentFactory.getRestResponse(((NFCUApplication) getActivity().getApplication()), AccountDetailsOperation.Response.class);
		RestManager restManager = ((NFCUApplication) getActivity().getApplication()).getRestManager();
		debitCardData = (DebitCardData) restManager.getData(CacheKey.DEBITCARD_DATA);
		
		Bundle extras = getArguments();
		
		// Which argument is read depends on the host: replace and update-PIN receive a parcelable
		// card, while a new card receives a savings account id instead.
		if (getActivity() instanceof ReplaceDebitCardActivity || getActivity() instanceof UpdatePINActivity){
			cardChosen = (DebitCardData.DebitCard) extras.getParcelable("EXTRA_DEBIT_CARD_ID");
		}
		else if (getActivity() instanceof NewDebitCardActivity) {
			savingsAcctId = extras.getString("EXTRA_SAVINGS_CHOSEN");
		}
		
		// Shipping choice and payment account exist only for the flows that mail a card, which
		// excludes update-PIN.
		if (getActivity() instanceof ReplaceDebitCardActivity || getActivity() instanceof NewDebitCardActivity) {
			shippingChosen = extras.getString("EXTRA_SHIPPING_CHOSEN");
			paymentAccountId = extras.getString("EXTRA_PAYMENT_ACCOUNT_ID");

			// When the id is missing or empty, the lookup is skipped and paymentAccount stays
			// null.
			if (paymentAccountId != null && paymentAccountId.length() > 0)
			{
				// The loop has no break, so if several accounts match the id case-insensitively,
				// the last one wins.
				for (Account acct : debitCardData.eligibleAccounts)
				{
					if (acct.accountId.equalsIgnoreCase(paymentAccountId))
					{
						paymentAccount = acct;
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated without a parent; the fragment framework attaches the returned
		// view to its container.
		View rootView = inflater.inflate(R.layout.debit_confirmation_fragment, null, false);

		congratsView = (TextView) rootView.findViewById(R.id.congratsView);
		cardTypeText = (TextView) rootView.findViewById(R.id.cardTypeText);
		cardHolderText = (TextView) rootView.findViewById(R.id.cardHolderText);
		linkedAccountsText = (TextView) rootView.findViewById(R.id.linkedAccountsText);
		addressText = (TextView) rootView.findViewById(R.id.addressText);
		shippingText = (TextView) rootView.findViewById(R.id.shippingText);
		shippingFeeText = (TextView) rootView.findViewById(R.id.shippingFeeText);
		View dividerShippingView = (View) rootView.findViewById(R.id.dividerShippingView);
		shippingView = (TableRow) rootView.findViewById(R.id.shippingView);
		View dividerShippingFeeView = (View) rootView.findViewById(R.id.dividerShippingFeeView);
		shippingFeeView = (TableRow) rootView.findViewById(R.id.shippingFeeView);
		confirmationView = (TableRow) rootView.findViewById(R.id.confirmationView);
		dividerConfirmationView = (ImageView) rootView.findViewById(R.id.dividerConfirmationView);
		confirmationText = (TextView) rootView.findViewById(R.id.confirmationText);
		dislcosureView = (WebView) rootView.findViewById(R.id.dislcosureView);
		String addressData = " ";
		
		View updatePinDisclosureView = rootView.findViewById(R.id.updatePinDisclosureTextView);
		View disclosureView = rootView.findViewById(R.id.disclosureTextView);
		//Sets the member address
		addressText.setText(debitCardData.memberAddress.getFormattedAddress());
		
		//Everything in this block is only done for the replace debit card or update PIN screens
		if (getActivity() instanceof ReplaceDebitCardActivity || getActivity() instanceof UpdatePINActivity) {
			// Joins each linked account's display name with a newline between entries and none
			// after the last; for three accounts A, B and C this gives "A\nB\nC".
			String linkedAccounts = "";
			
			if (cardChosen.miniCardIssued) {
				cardTypeText.setText(getActivity().getString(R.string.visa_mini_card_text));
			}
			else {
				cardTypeText.setText(getActivity().getString(R.string.visa_card_text));
			}
			
			cardHolderText.setText(cardChosen.cardHolderName);
			for (int i = 0; i < cardChosen.linkedAccount.length; i++) {
				if (i == cardChosen.linkedAccount.length - 1) {
					linkedAccounts = linkedAccounts + cardChosen.linkedAccount[i].getDisplayNameWithAccountNumber();
				}
				else {
					linkedAccounts = linkedAccounts + cardChosen.linkedAccount[i].getDisplayNameWithAccountNumber() + "\n";
				}
			}
			linkedAccountsText.setText(linkedAccounts);
			
			// This disclosure is shown only for the replace and update-PIN flows.
			disclosureView.setVisibility(View.VISIBLE);
		}
		//end update / replace section
		
		//if not in the update pin or replace debit card screen opens this block
		else {
			// In the new-card flow the type is always the plain Visa text, and the holder name is
			// taken from the member address.
			cardTypeText.setText(getActivity().getString(R.string.visa_card_text));
				
			addressData = debitCardData.memberAddress.getFormattedName();
			cardHolderText.setText(addressData);
			
			Account savingsAcct = null;
			// Finds the chosen savings account by a case-insensitive id match and stops at the
			// first hit.
			for (Account account : debitCardData.eligibleAccounts) {
				if (account.accountId.equalsIgnoreCase(savingsAcctId)) {
					savingsAcct = account;
					break;
				}
			}
	
			// Lists two lines: the account from the account details response first, then the
			// chosen savings account.
			linkedAccountsText.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber() + "\n" + savingsAcct.getDisplayNameWithAccountNumber());
		}
		
		//If the new debit card or replace debit card is called it changes the congrats message and adds in the shipping and shipping fee information as well
		if (getActivity() instanceof NewDebitCardActivity || getActivity() instanceof ReplaceDebitCardActivity) {
			congratsView.setText(getResources().getString(R.string.new_debit_card_congrats_text));
			shippingText.setText(shippingChosen);
			
			// Only expedited shipping has a fee: requestNewFee for a new card and
			// replaceExistingFee for a replacement. The pattern "$#,##0.00" turns 1234.5 into
			// "$1,234.50", giving "$1,234.50 from \n" plus the payment account name.
			if (shippingChosen.equalsIgnoreCase("Expedited")) {
				DecimalFormat moneyFormat = new DecimalFormat("$#,##0.00");
				String feeText = moneyFormat.format(getActivity() instanceof NewDebitCardActivity ? debitCardResponse.debitCardInfo.data.requestNewFee : debitCardResponse.debitCardInfo.data.replaceExistingFee) + " from \n" + paymentAccount.getDisplayNameWithAccountNumber();
				shippingFeeText.setText(feeText);
			}
			else {
				// For any shipping value other than "Expedited", the fee row and its divider are
				// removed from the layout.
				dividerShippingFeeView.setVisibility(View.GONE);
				shippingFeeView.setVisibility(View.GONE);
			}
			dislcosureView.setVisibility(View.VISIBLE);

			DebitCardFAQOperation.Response.Payload.FAQContent.FAQ faqToUse = null;
			// The disclosure key follows the same shipping choice: "Standard" uses STANDARD_KEY,
			// and anything else uses EXPEDITED_KEY.
			if (shippingChosen.equalsIgnoreCase("Standard")) {
				faqToUse = CardManagementUtils.getHTML(STANDARD_KEY, getActivity());
				if (faqToUse != null) {
					htmlToUse = htmlToUse + faqToUse.fieldMapValues.Content;
				}
			}
			else {
				faqToUse = CardManagementUtils.getHTML(EXPEDITED_KEY, getActivity());
				if (faqToUse != null) {
					htmlToUse = htmlToUse + faqToUse.fieldMapValues.Content;
				}
			}
			// The web view is configured and loaded only when an FAQ entry was found; otherwise it
			// stays visible but empty.
			if (faqToUse != null) {
				AndroidUtils.setupWebView(dislcosureView);
				// With a null MIME type, WebView treats the data as text/html; the asset base URL
				// lets the stylesheet link resolve.
				dislcosureView.loadDataWithBaseURL("file:///android_asset/", htmlToUse , null, "UTF-8", null);
			}
		}
		else {
			// The update-PIN flow gets its own message and hides both shipping rows along with
			// their dividers.
			congratsView.setText(getResources().getString(R.string.update_pin_congrats_text));

			dividerShippingView.setVisibility(View.GONE);
			shippingView.setVisibility(View.GONE);
			dividerShippingFeeView.setVisibility(View.GONE);
			shippingFeeView.setVisibility(View.GONE);
		}
		
		// The confirmation number row, its divider and the PIN disclosure appear only in the
		// update-PIN flow.
		if (getActivity() instanceof UpdatePINActivity){
			confirmationView.setVisibility(View.VISIBLE);
			dividerConfirmationView.setVisibility(View.VISIBLE);
			confirmationText.setText(debitCardData.confirmationNumber);
			updatePinDisclosureView.setVisibility(View.VISIBLE);
		} 

		
		doneBtn = (Button) rootView.findViewById(R.id.doneButton);
		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ManageDebitCardActivity.class);
				// CLEAR_TOP finishes every activity above an existing ManageDebitCardActivity in
				// the task, so Back cannot return to this confirmation.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The action bar title is set once the activity exists; the cast requires the host to be
		// an ActionBarActivity.
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.confirmation_text));
	}
}
