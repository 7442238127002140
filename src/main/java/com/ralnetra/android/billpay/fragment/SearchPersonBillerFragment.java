/*
 * Lets the user find a person to pay by typing a name that searches device contacts, and then
 * forwards to AddPersonActivity or to a selection screen. Loader 1 feeds the autocomplete dropdown
 * and is restarted with the typed text on each edit. Choosing a dropdown entry starts loader 2
 * with that contact's id. Both loaders report to loadFinished, which tells them apart by id. For
 * loader 2 it builds a Contact from the returned rows and routes on how many addresses and phones
 * it has. Typed text of at least two characters can also be sent forward directly, with restricted
 * characters stripped as they are entered.
 */
package com.ralnetra.android.billpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.AddPersonActivity;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.ContactSearchAdapter;
import com.ralnetra.android.common.fragment.CursorLoaderFragment;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Contact;
import com.ralnetra.android.model.ContactAddress;

import java.util.Locale;

public class SearchPersonBillerFragment extends CursorLoaderFragment implements TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Created with no cursor; loader 1 swaps its results in and loaderReset clears them.
	 */
	private ContactSearchAdapter adapter;
	/**
	 * Looked up in onCreateView and used later by onResume, so the view must be created before the
	 * screen resumes.
	 */
	private RestManager manager;

	private Button continueButton;
	private AutoCompleteTextView autoCompleteText;

	/**
	 * Contact routing posts its fragment transactions here so they run after the loader callback
	 * has returned, rather than being committed from inside it.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setHasOptionsMenu(true);

		manager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();

		final View view = inflater.inflate(R.layout.search_company_biller_fragment, null, false);
		((TextView) view.findViewById(R.id.label_text)).setText(R.string.billpay_search_person_name);

		// Setup the continue button to launch add person screen upon click
		continueButton = (Button) view.findViewById(R.id.continue_button);
		continueButton.setText(R.string.continue_text);
		// Starts disabled; onTextChanged enables it once the field holds two or more characters.
		continueButton.setEnabled(false);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				moveForward();
			}
		});

		adapter = new ContactSearchAdapter(getActivity(), // Active activity
			null, // Null contact cursor
			R.layout.billpay_add_person_line_item, // Default layout
			R.id.contactImage, // Image view
			R.id.contactName, // Primary name view
			2,
			1
			);

		// Set the desired dropdown width
		adapter.setRequiredWidthPixels(getListPreferredItemDimensionInPixels());

		autoCompleteText = (AutoCompleteTextView) view.findViewById(R.id.companySearchText);
		autoCompleteText.setHint("");
		autoCompleteText.setAdapter(adapter);
		// The fragment is the first watcher. Its onTextChanged toggles the continue button and its
		// afterTextChanged re-filters loader 1.
		autoCompleteText.addTextChangedListener(this);
		autoCompleteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean returnValue = false;
				// Only the Go action is handled; any other action returns false so default
				// handling still runs. Go uses the same two-character minimum as the continue
				// button; shorter text shows an alert and is still reported as not handled.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (autoCompleteText.getText().length() >= 2) {
						returnValue = true;
						moveForward();
					} else {
						Bundle args = new Bundle();
						args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
						args.putString("dialog_fragment_message", getString(R.string.search_biller_incomplete));
						DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(
							getActivity(),
							OkDialogFragment.class.getName(),
							args);

						dialogFragment.show(getFragmentManager(), "alert");

					}
				}

				return returnValue;
			}
		});
		autoCompleteText.setOnItemClickListener(this);
		AndroidUtils.addShowKeyboardListener(getActivity(), autoCompleteText);

		// Strips restricted characters from the entered text
		autoCompleteText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
				boolean specialCharExists = false;
				String output = "";
				String RestrictedChars = "<>()=";

				for (int i = 0; i < s.length(); i++) {
					if ((s.charAt(i) == RestrictedChars.charAt(0)) ||
						(s.charAt(i) == RestrictedChars.charAt(1)) ||
						(s.charAt(i) == RestrictedChars.charAt(2)) ||
						(s.charAt(i) == RestrictedChars.charAt(3)) ||
						(s.charAt(i) == RestrictedChars.charAt(4))) {
						specialCharExists = true;
					} else {
						output += s.charAt(i);
					}
				}

				if (specialCharExists) {
					// setText fires every watcher again, including this one. The second pass finds
					// no restricted characters and does not call setText, so the cycle stops after
					// one rewrite.
					autoCompleteText.setText(output);
					autoCompleteText.setSelection(output.length());
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
				final int after) {
				// no-op
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {
				// no-op
			}

		});

		// Loads loader 1 with whatever the field holds now, usually empty text. initLoader reuses
		// an existing loader 1 instead of starting a new query.
		Bundle args = new Bundle();
		args.putString("extra_loader_filter", autoCompleteText.getText().toString());
		getActivity().getSupportLoaderManager().initLoader(1, args, this);

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.billpay_add_person_label));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the screen resumes, the cached AddBillerOperation response is removed from the
		// manager.
		manager.evictResponse(AddBillerOperation.Response.class);
		AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller:addperson");
	}

	@Override
	protected void loadFinished(final Loader<Cursor> loader, final Cursor data) {
		// Id 1 is the dropdown search. Id 2 holds the data rows of the one contact picked in
		// onItemClick.
		switch (loader.getId()) {
		case 1:
			adapter.swapCursor(data);
			break;
		case 2:
			// The cursor must be on its first row because buildContactFromCursor reads from the
			// current row. An empty or null cursor leaves the screen as it is.
			if (data != null && data.moveToFirst()) {
				final Contact contact = buildContactFromCursor(data);

				// If there are multiple addresses go to address selection
				if (contact.getAddresses().size() > 1) {
					mainThreadHandler.post(new Runnable() {

						@Override
						public void run() {
							Fragment fragment = PersonBillerSelectionFragment.newInstance(contact, 1);
							getFragmentManager().beginTransaction()
								.replace(R.id.add_biller_fragment_container, fragment)
								.addToBackStack(null)
								.commit();
						}

					});
				} else if (contact.getPhones().size() > 1) {
					mainThreadHandler.post(new Runnable() {

						@Override
						public void run() {
							Fragment fragment = PersonBillerSelectionFragment.newInstance(contact, 0);
							getFragmentManager().beginTransaction()
								.replace(R.id.add_biller_fragment_container, fragment)
								.addToBackStack(null)
								.commit();
						}

					});
				} else {
					// With at most one address and one phone, the app goes straight on. The
					// activity starts only inside the parse callback so the address extras can be
					// added first. A null bundle still starts it, with just the name and phone.
					final Intent forward = new Intent(getActivity(), AddPersonActivity.class);
					forward.putExtra("com.ralnetra.android.EXTRA_BP_PERSON_NAME", contact.getName());
					forward.putExtra("com.ralnetra.android.EXTRA_BP_PHONE", contact.getSelectedPhone());
					contact.getSelectedAddressBundle(getActivity(), new Contact.OnAddressParsedListener() {

						@Override
						public void onAddressParsed(Bundle addressBundle) {
							if (addressBundle != null) {
								forward.putExtras(addressBundle);
							}

							startActivity(forward);
						}

					});
				}
			}

			break;
		}
	}

	@Override
	protected void loaderReset(final Loader<Cursor> loader) {
		// Only loader 1's cursor is held by the adapter, so that is the only one released here.
		switch (loader.getId()) {
		case 1:
			adapter.swapCursor(null);
			break;
		}
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Ignore text changes made when a completion is chosen
		if (!autoCompleteText.isPerformingCompletion()) {
			Bundle args = new Bundle();
			args.putString("extra_loader_filter", s.toString());
			// restartLoader drops the previous query, so the dropdown always reflects the latest
			// text.
			getActivity().getSupportLoaderManager().restartLoader(1, args, this);
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Checks the field's current length against the same two-character minimum as the Go
		// action.
		continueButton.setEnabled(autoCompleteText.getText().length() >= 2);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Bundle args = new Bundle();
		// Passes the chosen row id as text so loader 2 returns that contact's rows; loadFinished
		// case 2 then builds the Contact.
		args.putString("extra_loader_filter", "" + id);
		getActivity().getSupportLoaderManager().restartLoader(2, args, this);

		hideKeyboard();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.add_biller_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.cancel_item:
			// Finishes the whole host activity instead of popping this fragment.
			getActivity().finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	/**
	 * Collects every row of the cursor, starting from the current one, into a single Contact. The
	 * name comes from column 1 of the first row and the mime type from column 2. Phone rows add
	 * columns 3 and 4; postal rows use columns 5 to 11. Rows of other mime types are skipped. The
	 * cursor is left past its last row.
	 */
	private Contact buildContactFromCursor(final Cursor cursor) {
		Contact contact = null;
		final String name = cursor.getString(1);
		contact = new Contact(name);
		do {
			String mimeType = cursor.getString(2);
			if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String number = cursor.getString(3);
				int type = cursor.getInt(4);
				contact.addPhone(number, type);
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
				String formattedAddress = cursor.getString(5);
				int type = cursor.getInt(6);
				String street = cursor.getString(7);
				String pobox = cursor.getString(8);
				String city = cursor.getString(9);
				String region = cursor.getString(10);
				String postal = cursor.getString(11);
				
				ContactAddress address = new ContactAddress(Locale.getDefault());
				address.setFormattedAddress(formattedAddress);
				address.setAddressType(type);
				if (TextUtils.isEmpty(street)) {
					address.setAddressLine(0, pobox);
				} else {
					address.setAddressLine(0, street);
				}
				address.setLocality(city);
				address.setAdminArea(region);
				address.setPostalCode(postal);
				
				contact.addAddress(address);
			}

		} while (cursor.moveToNext());

		return contact;
	}

	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = getActivity().getCurrentFocus();
		//Only hide the keyboard when some view has focus
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Sends just the typed name, with no phone or address. Both the continue button and the Go
	 * action come here.
	 */
	public void moveForward() {
		final Intent forward = new Intent(getActivity(), AddPersonActivity.class);
		forward.putExtra("com.ralnetra.android.EXTRA_BP_PERSON_NAME", autoCompleteText.getText().toString());
		startActivity(forward);
	}
}
