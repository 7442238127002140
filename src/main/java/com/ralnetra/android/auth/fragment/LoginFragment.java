package com.ralnetra.android.auth.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.BaseDrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.manager.profile.ProfileManager;

/**
 * This abstract class is extended by the login view classes and provides some helper
 * methods and deals with some of the logic for the different login views.
 */
public abstract class LoginFragment extends NFCUFragment implements NfcuProgressDialogFragment.HardStopListener, View.OnTouchListener {
	private static final String EXTRA_TITLE = "extra_title";
	private static final String EXTRA_CLEAR_BACK_STACK = "extra_clear_back_stack";
	/**
	 * Key for the login failure attached to the logout intent in
	 * saveOriginalFailureAndFireLogoutIntent. Anything reading that extra must use this same
	 * string.
	 */
	protected static final String EXTRA_ORIGINAL_FAILURE = "com.ralnetra.android.auth.fragment.original_failure";
	private static final String TAG = AndroidUtils.createTag(LoginFragment.class);
	
	private ProfileManager profileManager;
	
	/**
	 * Dialog factory that can create generic dialogs.
	 */
	private ResponseAlertDialogFactory dialogFactory;
	
	/**
	 * When this is true, the back stack is automatically cleared on resume.
	 */
	private boolean clearStackOnResume = false;

	/**
	 * The default timeout for the sign-in actions.
	 */
	protected static final int SIGN_IN_DIALOG_TIMEOUT = 90000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This requires the application object to be an NFCUApplication, or the cast fails.
		profileManager = ((NFCUApplication) this.getActivity().getApplication()).getProfileManager();
		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		if (savedInstanceState != null) {
			// Restores the flag so that a back-stack clear requested before recreation still
			// happens in onResume.
			clearStackOnResume = savedInstanceState.getBoolean(EXTRA_CLEAR_BACK_STACK);
		}
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation the title comes from the drawer selection. After recreation the title
		// saved in onSaveInstanceState is used, and the app name replaces a null or empty title.
		if (savedInstanceState == null) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActionBarTitle());
		} else {
			String title = savedInstanceState.getString(EXTRA_TITLE);
			if (title == null || title.length() == 0) {
				title = getString(R.string.app_name);
			}
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
		}
	};
	
	/**
	 * Clears the back stack if requested.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (clearStackOnResume) {
			// Pops every entry of the parent's child back stack, including the one at index 0, so
			// back cannot return to an earlier login screen. This requires the fragment to be
			// nested in a parent fragment. The flag is not reset, so this runs on every resume
			// while it is set.
			getParentFragment().getChildFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_CLEAR_BACK_STACK, clearStackOnResume);
		// Saved so that onActivityCreated can restore the title without asking the drawer again.
		outState.putString(EXTRA_TITLE,	((ActionBarActivity) getActivity()).getSupportActionBar().getTitle().toString());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Request focus on touch so the view gets focus reliably
		if (!v.hasFocus()) {
			v.requestFocusFromTouch();
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// after focus is requested.
		return false;
	}

	// Called when the progress dialog times out
	@Override
	public void hardStopReached() {
		// Showing the dialog and clearing the views must run on the UI thread, so the work is
		// posted there.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
				dialog.show(LoginFragment.this.getFragmentManager(), "alert");
				// Empties the form after the timeout without moving focus.
				clear(false);
			}
		});
	}

	/**
	 * @return The title for the action bar, based on what the drawer has selected
	 */
	private String getActionBarTitle() {
		DrawerAdapter adapter = ((BaseDrawerActivity) getActivity()).getAdapter();
		int navigationPosition = adapter.getSelectedPosition();
		String title;
		// A position of -1 selects the sign-in title and -2 the profile title. Any other value is
		// a drawer index, and an item whose title is empty falls back to the app name.
		if (navigationPosition == -1) {
			title = getString(R.string.sign_in_text);
		} else if (navigationPosition == -2) {
			title = getString(R.string.nav_profile);
		} else {
			title = getString(adapter.getItem(navigationPosition).titleId);
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.app_name);
			}
		}
		return title;
	}

	/**
	 * Utility method that will move the user to the next screen, based on whatever the drawer says they should be looking at.
	 */
	protected void moveForward() {
		// Uses the same -1/-2 convention as getActionBarTitle. -1 is redirected to the accounts
		// position, and -2 is passed through unchanged.
		int drawerPosition = ((HomeDrawerActivity) getActivity()).getAdapter().getSelectedPosition();
		if (drawerPosition == -1) {
			moveForward(DrawerAdapter.getTitlePosition(R.string.nav_accounts));
		} else if (drawerPosition == -2) {
			moveForward(-2);
		} else {
			moveForward(drawerPosition);
		}
	}
	
	/**
	 * Utility method that will move the user to the given drawer position and also initiate the bill pay eligibility API call if there is nothing
	 * cached yet.
	 * 
	 * @param drawerPosition the drawer position to move to
	 */
	protected void moveForward(int drawerPosition) {
		BillPayEligibilityOperation.Response billPayEligibilityResponse = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity()
				.getApplicationContext(), BillPayEligibilityOperation.Response.class);

		// A new eligibility request starts unless a successful response is already cached. A
		// missing, empty or failed response triggers the call. The screen switch below does not
		// wait for it.
		if (billPayEligibilityResponse == null || billPayEligibilityResponse.billPayEligibility == null
				|| billPayEligibilityResponse.billPayEligibility.status != Operation.ResponsePayload.Status.SUCCESS) {
			getActivity().startService(OperationIntentFactory.createIntent(getActivity(), new BillPayEligibilityOperation.Request()));
		}
		((HomeDrawerActivity) getActivity()).replaceFragment(drawerPosition);
	}

	protected ResponseAlertDialogFactory getDialogFactory() {
		return dialogFactory;
	}

	/**
	 * Displays a dialog letting the user know that they are missing information
	 */
	protected void displayIncompleteInputDialog() {
		Bundle args = new Bundle();
		args.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
		args.putString("dialog_fragment_message", getString(R.string.login_incomplete_input_dialog_text));

		final DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), OkDialogFragment.class.getName(), args);
		dialog.show(getFragmentManager(), "alert");
	}

	/**
	 * Displays a progress dialog with the given message and times out after the specified amount of time.
	 * 
	 * @param message the message to display in the dialog
	 * @param timeout the time, in milliseconds, before the dialog dismisses on its own. Passing in a value that is not positive will cause this
	 *            dialog to not timeout.
	 */
	protected void displayProgressDialog(String message, int timeout) {
		Bundle args = new Bundle();
		args.putString("dialog_fragment_message", message);
		// A non-positive timeout leaves the key out entirely. The int is widened to long for
		// putLong, so 90000 is stored as 90000L.
		if (timeout > 0) {
			args.putLong("dialog_progress_fragment_timeout_millis", timeout);
		}
		final DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
		dialog.show(getFragmentManager(), "progress");
	}

	protected ProfileManager getProfileManager() {
		return profileManager;
	}
	
	/**
	 * Replaces whatever fragment is on the screen with the specified {@link Fragment}.
	 * 
	 * @param fragment the new {@code Fragment} to display
	 */
	protected void replaceFragment(Fragment fragment) {
		// Empties the current form before it goes onto the back stack, so its entered values are
		// not kept there.
		clear(false);
		// The addToBackStack(null) call makes this replacement reversible with back. The inclusive
		// pop in onResume removes these entries.
		getParentFragment().getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
	}
	
	/**
	 * Show the keyboard with the specified view having focus.
	 *
	 * @param focusedView The view that should have the focus
	 */
	protected void showKeyboard(final View focusedView) {
		if (focusedView != null) {
			focusedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus && v != null) {
						// Only do this once
						v.setOnFocusChangeListener(null);
						FragmentActivity activity = getActivity();
						// The listener can fire after the fragment is detached, when getActivity()
						// returns null.
						if (activity != null) {
							((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
									0);
						}
					}
				}
			});
			// Request focus after a short delay
			focusedView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Clearing focus first makes requestFocus produce a real focus change even if
					// the view already had focus. That is what fires the one-shot listener above
					// and shows the keyboard.
					focusedView.clearFocus();
					focusedView.requestFocus();
					focusedView.requestFocusFromTouch();
				}
			}, 500);
		}
	}
	
	/**
	 * Hides the keyboard
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View currFocusedView = getActivity().getCurrentFocus();
		// Without a focused view there is no window token to pass, and nothing is hidden.
		if (currFocusedView != null) {
			imm.hideSoftInputFromWindow(currFocusedView.getWindowToken(), 0);
		}
	}
	
	/**
	 * Clears all of the views in this fragment.
	 * 
	 * @param resetFocus true if we should put focus in the password field, false otherwise
	 */
	protected abstract void clear(boolean resetFocus);

	/**
	 * Sets the {@code clearStackOnResume} flag so the parent's back stack is cleared on resume
	 * 
	 * @param clearBackStackOnResume true if the back stack should be cleared, false otherwise
	 */
	protected void setClearBackStackOnResume(boolean clearBackStackOnResume) {
		this.clearStackOnResume = clearBackStackOnResume;
	}
	
	/**
	 * Fires a logout intent that carries the original login failure as an extra.
	 */
	protected void saveOriginalFailureAndFireLogoutIntent(Operation.OperationResponse response) {
		// The full response is written to the log only when INFO logging is enabled for this tag.
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, "Login failure: " + response);
		}
		// The failure response travels with the logout request as an extra under
		// EXTRA_ORIGINAL_FAILURE.
		Intent logoutIntent = OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new LogoutOperation.Request());
		logoutIntent.putExtra(EXTRA_ORIGINAL_FAILURE, response);
		getActivity().startService(logoutIntent);
	}
}
