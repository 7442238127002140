/*
 * Shows a dialog where the user picks location filters: five boolean flags and a distance.
 * onAttach binds the host activity as an UpdateFragmentListener, onCreate reads the starting
 * values from the arguments Bundle, and onCreateView presets the spinner and check boxes from
 * them. The Apply button packs the current selections under the same EXTRA keys into a new Bundle,
 * hands it to the listener and dismisses. Arguments must be set before the fragment is created,
 * since onCreate calls getArguments() without a null check.
 */
package com.ralnetra.android.locations.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.UpdateFragmentListener;

public class FiltersDialogFragment extends DialogFragment {

  public static final String FILTERS_DIALOG_TAG = "FiltersDialogTag";

  /**
   * These keys are shared by the incoming arguments and the Bundle sent back on Apply, so a result
   * can be passed straight back in as the next dialog's arguments.
   */
  public static final String EXTRA_BRANCH_ONLY_FLAG = "com.ralnetra.android.EXTRA_BRANCH_ONLY_FLAG";
  public static final String EXTRA_DEPOSITS_FLAG = "com.ralnetra.android.EXTRA_DEPOSITS_FLAG";
  public static final String EXTRA_NOT_RESTRICTED_FLAG = "com.ralnetra.android.EXTRA_NOT_RESTRICTED_FLAG";
  public static final String EXTRA_DRIVE_THROUGH_FLAG = "com.ralnetra.android.EXTRA_DRIVE_THROUGH_FLAG";
  public static final String EXTRA_MORTGAGE_FLAG = "com.ralnetra.android.EXTRA_MORTGAGE_FLAG";
  public static final String EXTRA_DISTANCE = "com.ralnetra.android.EXTRA_DISTANCE";

  private UpdateFragmentListener filterListener;

  private boolean filterBranchOnly = false;
  private boolean filterDeposits = false;
  private boolean filterNotRestricted = false;
  private boolean filterDriveThrough = false;
  private boolean filterMortgage = false;
  private String selectedDistance;

  @Override
  public void onAttach(Activity activity) {
      super.onAttach(activity);
      // Verify the parent activity implements our callback interface
      try {
          // The cast fails when the host activity does not implement the listener; the rethrown
          // exception names the activity.
          filterListener = (UpdateFragmentListener) activity;
      } catch (ClassCastException e) {
          // The calling activity doesn't implement the interface - throw exception
          throw new ClassCastException(activity.toString()
                  + " must implement OnFilterSelectionListener interface");
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing boolean key reads as false, and a missing distance reads as null.
    filterBranchOnly = getArguments().getBoolean(EXTRA_BRANCH_ONLY_FLAG);
    filterDeposits = getArguments().getBoolean(EXTRA_DEPOSITS_FLAG);
    filterDriveThrough = getArguments().getBoolean(EXTRA_DRIVE_THROUGH_FLAG);
    filterMortgage = getArguments().getBoolean(EXTRA_MORTGAGE_FLAG);
    filterNotRestricted = getArguments().getBoolean(EXTRA_NOT_RESTRICTED_FLAG);
    selectedDistance = getArguments().getString(EXTRA_DISTANCE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.locations_filter_view, container, false);

    final Spinner distanceSpinner = (Spinner) dialogView.findViewById(R.id.distanceSpinner);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
            R.array.locations_distance_values, android.R.layout.simple_spinner_item);
    distanceSpinner.setAdapter(adapter);
    // getPosition matches the stored text against the entries of locations_distance_values with
    // equals, returning -1 when none matches; the distance passed in must equal one of those
    // entries for the spinner to start on it.
    distanceSpinner.setSelection(adapter.getPosition(selectedDistance));

    // Each check box is final so the Apply listener can read its state when the button is clicked.
    final CheckBox branchOnlyCheckBox = (CheckBox) dialogView.findViewById(R.id.branchOnlyCheckBox);
    branchOnlyCheckBox.setChecked(filterBranchOnly);
    final CheckBox depositCheckBox = (CheckBox) dialogView.findViewById(R.id.depositCheckBox);
    depositCheckBox.setChecked(filterDeposits);
    final CheckBox notRestrictedCheckBox = (CheckBox) dialogView.findViewById(R.id.notRestrictedCheckBox);
    notRestrictedCheckBox.setChecked(filterNotRestricted);
    final CheckBox driveThroughCheckBox = (CheckBox) dialogView.findViewById(R.id.driveThroughCheckBox);
    driveThroughCheckBox.setChecked(filterDriveThrough);
    final CheckBox mortgageCheckBox = (CheckBox) dialogView.findViewById(R.id.mortgageCheckBox);
    mortgageCheckBox.setChecked(filterMortgage);

    Button applyButton = (Button) dialogView.findViewById(R.id.applyButton);
    applyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //get selected values and pass to callback listener
        Bundle updatedBundle = new Bundle();
        updatedBundle.putBoolean(EXTRA_BRANCH_ONLY_FLAG, branchOnlyCheckBox.isChecked());
        updatedBundle.putBoolean(EXTRA_DEPOSITS_FLAG, depositCheckBox.isChecked());
        updatedBundle.putBoolean(EXTRA_NOT_RESTRICTED_FLAG, notRestrictedCheckBox.isChecked());
        updatedBundle.putBoolean(EXTRA_DRIVE_THROUGH_FLAG, driveThroughCheckBox.isChecked());
        updatedBundle.putBoolean(EXTRA_MORTGAGE_FLAG, mortgageCheckBox.isChecked());
        // The spinner's items come from a string-array resource, so the selected CharSequence is
        // cast to String to match what onCreate reads back.
        updatedBundle.putString(EXTRA_DISTANCE, (String) distanceSpinner.getSelectedItem());
        // The listener is called before dismiss(), so it receives the selections while the dialog
        // is still attached.
        filterListener.updateFragment(updatedBundle);
        dismiss();
      }
    });

    // getDialog() is used here because the fragment is shown as a dialog; the title comes from a
    // string resource.
    getDialog().setTitle(R.string.dialog_locations_filters_title);
    return dialogView;
  }

}
