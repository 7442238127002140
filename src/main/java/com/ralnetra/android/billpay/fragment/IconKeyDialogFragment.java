/*
 * Shows a title-less, transparent dialog at screen coordinates given in its arguments. Its text
 * depends on the biller's automatic flag. onCreate reads the coordinates and the biller,
 * onCreateView picks the text and sets up the window, and onResume moves the window to the stored
 * position.
 */
package com.ralnetra.android.billpay.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BillerDetail;

public class IconKeyDialogFragment extends DialogFragment {
	public static final String ICON_KEY_TAG = "icon_key";
	
	public static final String EXTRA_COORDINATES = "com.ralnetra.android.EXTRA_COORDINATES";
	/**
	 * Pixel offsets used in onResume. onCreate replaces the 0 defaults from the arguments.
	 */
	public int x = 0;
	public int y = 0;
	private BillerDetail biller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		int[] coordinate = bundle.getIntArray(EXTRA_COORDINATES);
		biller = bundle.getParcelable("com.navyfedral.android.EXTRA_BILLER");
		// Index 0 is x and index 1 is y. A missing array, or one with fewer than two entries,
		// throws here.
		x = coordinate[0];
		y = coordinate[1];
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.billpay_icon_key_dialog_fragment, container, false);
        TextView recurringTextView = (TextView) root.findViewById(R.id.recurringTextView);
        if(biller.isAutomatic)
        	recurringTextView.setText(getString(R.string.dialog_automatic_text));
        else
        	recurringTextView.setText(getString(R.string.dialog_recurring_text));
        
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
		// Colour value 0 is fully transparent, so only the inflated layout shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().setCanceledOnTouchOutside(true);
		
        return root;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		final Dialog dialog = getDialog();
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		
		// With top-left gravity, x and y are offsets from the top-left corner. They are set here
		// because the dialog window exists by onResume.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = x;
		wmlp.y = y;
		dialog.getWindow().setAttributes(wmlp);
	}
}
