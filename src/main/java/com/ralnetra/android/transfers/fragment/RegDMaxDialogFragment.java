package com.ralnetra.android.transfers.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.transfers.adapter.ExpandableTransferDialogAdapter;

import java.util.Calendar;

/**
 * This is a dialog that is displayed when a user has reached the max limit of
 * Reg D transfers from an account
 */
public class RegDMaxDialogFragment extends DialogFragment{
	
	public static final String EXTRA_ACCOUNT_REGD_COUNT = "EXTRA_ACCOUNT_REGD_COUNT";
	
	private String message;
	private String title;

	/**
	 * Get the necessary parameters for use here and create the message
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getInt(EXTRA_ACCOUNT_REGD_COUNT);
		getArguments().getInt("com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT");
		
		//Number of days left in this month
		Calendar calendar = Calendar.getInstance();
		// Counts the days after today. Example: the 12th of a 30-day month gives 18; the last day
		// gives 0. The date comes from the device's default time zone.
		int daysLeftInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
				- calendar.get(Calendar.DAY_OF_MONTH);
		
		// The count is fixed when the fragment is created and is not refreshed while the dialog
		// stays open.
		message = String.format(getString(R.string.dialog_m2m_regd_max_text), daysLeftInMonth);
		title = String.format(getString(R.string.dialog_m2m_regd_max_title));
		

	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		View view = View.inflate(getActivity(), R.layout.transfer_regd_dialog_fragment, null);
		
		TextView messageText = new TextView(getActivity());
		messageText.setText(message);
		
		ExpandableListView learnMoreList = (ExpandableListView) view.findViewById(R.id.learnMoreList);
		// The message is a non-selectable header above the learn-more groups. It is added before
		// setAdapter, which older Android versions require.
		learnMoreList.addHeaderView(messageText, null, false);
		learnMoreList.setHeaderDividersEnabled(false);
		learnMoreList.setAdapter(new ExpandableTransferDialogAdapter(getActivity()));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_dialog_alert_holo_light);
		// A null listener means the button only dismisses the dialog.
		builder.setPositiveButton(getString(R.string.dialog_m2m_regd_max_button_text), null);
		builder.setTitle(title);
		builder.setView(view);
		
		return builder.create();
	}

}
