/*
 * Shows the currencies passed in the fragment arguments as a single-choice list and records which
 * row the user picks. onCreateDialog restores the pick from saved state or from the
 * "SELECTED_CURRENCY" argument. It builds each row from a tab-separated list name and wires OK to
 * the host activity's CallbackData. The host must implement CallbackData, which onAttach enforces;
 * if it also implements OnDismissListener, it is told when the dialog closes. The public
 * selectedCurrencyIndex holds the current pick, and Cancel resets it to -1.
 */
package com.ralnetra.android.tools.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.tools.utils.Currency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurrencyCalcDialogFragment extends DialogFragment {

	private static final String SELECTED_INDEX = "selected_currency_index";
	public int selectedCurrencyIndex = -1;
	private CallbackData data;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Copied into a Currency[]: arguments restored from a parcel hold a Parcelable[].
		Parcelable[] currencies = args.getParcelableArray("CURRENCY_MAP");
		Currency[] CURRENCY_MAP = Arrays.copyOf(currencies, currencies.length, Currency[].class);
		// On first creation the starting row comes from the arguments; after recreation the saved
		// index wins, so a pick made before a rotation is kept.
		if (savedInstanceState == null)
			selectedCurrencyIndex = args.getInt("SELECTED_CURRENCY");
		else
			selectedCurrencyIndex = savedInstanceState.getInt(SELECTED_INDEX);

		// Each label must split on tabs into at least three parts, for example "ABC\tName\tX"
		// fills abbreviation, name and symbol in getView; fewer parts make getView throw
		// ArrayIndexOutOfBoundsException.
		String[] array = new String[CURRENCY_MAP.length];
		List<Currency> ratesList = new ArrayList<Currency>(
				Arrays.asList(CURRENCY_MAP));
		for (int y = 0; y < array.length; y++) {
			array[y] = ratesList.get(y).getListName();
		}

		DialogItemAdapter adapter = new DialogItemAdapter(getActivity(),
				R.layout.currency_picker_drop_down_item, array);

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle(R.string.tools_currency_converter_select_currency_dialog);
		// Tapping a row only updates the field; the host hears nothing until OK is pressed.
		dialog.setSingleChoiceItems(adapter, selectedCurrencyIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						selectedCurrencyIndex = whichButton;
					}
				});

		dialog.setPositiveButton(getString(R.string.ok_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The host is notified while selectedCurrencyIndex still holds the tapped
						// row.
						data.updatePickerCurrency();
						dismiss();
					}
				});

		dialog.setNegativeButton(getString(R.string.cancel_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// AlertDialog buttons dismiss the dialog themselves, so resetting to -1 is
						// enough to mark the pick as discarded.
						selectedCurrencyIndex = -1;
					}
				});

		Dialog d = dialog.create();
		// Set on the built Dialog because a DialogFragment's dialog reports dismissal through this
		// listener.
		if (getActivity() instanceof DialogInterface.OnDismissListener)
			d.setOnDismissListener((DialogInterface.OnDismissListener) getActivity());
		return d;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by onCreateDialog when the fragment is recreated.
		outState.putInt(SELECTED_INDEX, selectedCurrencyIndex);
	}

	private class DialogItemAdapter extends ArrayAdapter<String> {

		Context con;
		String[] array;
		TextView name, abbrev;
		CheckedTextView symbol;

		public DialogItemAdapter(Context context, int textViewResouceId,
				String[] stringArray) {
			super(context, textViewResouceId, stringArray);
			array = stringArray;
			con = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row is reused as is, and a new row is inflated only when none is offered;
			// the three view fields are looked up again on every call.
			if (v == null) {

				LayoutInflater inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = inflater.inflate(R.layout.currency_picker_drop_down_item,
						null, false);

			}

			abbrev = (TextView) v.findViewById(R.id.currency_abbreviation);
			name = (TextView) v.findViewById(R.id.currency_text);
			symbol = (CheckedTextView) v.findViewById(R.id.currency_symbol);

			String[] elements = array[position].split("\t");
			abbrev.setText(elements[0]);
			name.setText(elements[1]);
			symbol.setText(elements[2]);

			return v;
		}   
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Re-thrown with a message naming the activity, so a host without CallbackData fails as
		// soon as it attaches, not later when OK is pressed.
		try {
			data = (CallbackData) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CallbackData interface");
		}
	}

	public interface CallbackData {
		public void updatePickerCurrency();
	}
}
