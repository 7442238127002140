package com.ralnetra.android.billpay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.AddPersonActivity;
import com.ralnetra.android.billpay.adapter.PersonBillerSelectionAdapter;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.model.Contact;
import com.ralnetra.android.model.ContactAddress;

/**
 * Fragment which allows users to select an option for an add person
 * request that had multiple entries (phone numbers or addresses).
 */
public class PersonBillerSelectionFragment extends NFCUFragment 
	implements AdapterView.OnItemClickListener{

	/**
	 * The type of selection to be made.
	 */
	public static final int SELECT_TYPE_PHONE = 0;
	/**
	 * The type of selection to be made.
	 */
	public static final int SELECT_TYPE_ADDRESS = 1;
	
	private static final String EXTRA_CONTACT = "extra_contact";
	private static final String EXTRA_SELECT_TYPE = "extra_select_type";
	private PersonBillerSelectionAdapter<?> adapter;
	private ListView listView;
	/**
	 * Instance of a person.
	 */
	private Contact contact = null;
	/**
	 * The type of selection required.
	 */
	private int selectType;
	
	/**
	 * It creates PersonBillerSelectionFragment with arguments contact and select type.
	 * @param contact A person.
	 * @param selectType The type of selection to be made. 
	 * @return Instance of PersonBillerSelectionFragment.
	 */
	public static PersonBillerSelectionFragment newInstance(Contact contact, int selectType){
		Bundle args = new Bundle();
		args.putParcelable(EXTRA_CONTACT, contact);
		args.putInt(EXTRA_SELECT_TYPE, selectType);
		PersonBillerSelectionFragment fragment = new PersonBillerSelectionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * It gets hold of itemized person details.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// After a restore, the contact comes from saved state, because onItemClick changes its
		// selected positions after creation. selectType never changes, so it is always read from
		// the arguments.
		if(savedInstanceState==null){
			contact = getArguments().getParcelable(EXTRA_CONTACT);
		}
		else {
			contact = savedInstanceState.getParcelable(EXTRA_CONTACT);
		}
		selectType = getArguments().getInt(EXTRA_SELECT_TYPE);
	}	
	
	/**
	 * Returns a view of a person and corresponding addresses or phone numbers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		View view = inflater.inflate(R.layout.person_biller_selection_view, null, false);
		View headerView = inflater.inflate(R.layout.person_biller_selection_header, null);
		TextView headerText = (TextView)headerView.findViewById(R.id.header_text);
		// Only the two SELECT_TYPE constants create an adapter.
		if (selectType == SELECT_TYPE_PHONE) {
			AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller:addperson:phone");
			// The name is filtered because the header string is parsed with Html.fromHtml.
			String phoneName = contact.getName();
			headerText.setText(Html.fromHtml(String.format(getString(R.string.billpay_add_person_multiple_phones),
					phoneName == null ? null : removeRestrictedChar(phoneName))));
			adapter = new PersonBillerSelectionAdapter<Contact.Phone>(
				getActivity(), contact.getPhones(), contact.getSelectedPhonePosition());
		}
		else if(selectType == SELECT_TYPE_ADDRESS) {
			AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller:addperson:address");
			String name = contact.getName();
			headerText.setText(Html.fromHtml(String.format(getString(R.string.billpay_add_person_multiple_addresses),
					name == null ? null : removeRestrictedChar(name))));
			adapter = new PersonBillerSelectionAdapter<ContactAddress>(
				getActivity(), contact.getAddresses(), contact.getSelectedAddressPosition());
		}
		
		listView = (ListView)view.findViewById(R.id.selection_list_view);
		// The header is added as not selectable, so it never reaches onItemClick, but it still
		// counts in the positions passed there.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(inflater.inflate(R.layout.secured_footer_with_lr_padding, null), null, false);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new DropShadowAdapterDecorator(getActivity(), adapter));
		return view;
	}
	
	/**
	 * Sets the appropriate action bar title.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(selectType == SELECT_TYPE_ADDRESS){
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.address_title_text));
		}
		else {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.phone_number_title_text));
		}
	}
	
	// Strips characters that must not reach the HTML-formatted header.
	private String removeRestrictedChar(String name){
		String str = "";
		// Drops every <, >, (, ) and =. For example "A<b>(c)" becomes "Abc". An empty name gives
		// "". The name must not be null.
		String restrictedChars = "<>()=";
		for(int i = 0; i < name.length(); i++) {
			if( name.charAt(i) != restrictedChars.charAt(0) && 
				    name.charAt(i) != restrictedChars.charAt(1) && 
				    name.charAt(i) != restrictedChars.charAt(2) &&
				    name.charAt(i) != restrictedChars.charAt(3) &&
				    name.charAt(i) != restrictedChars.charAt(4))
				str += name.charAt(i);
		}
		return str;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the contact with its selected phone and address positions, which onCreate restores
		// instead of the original arguments.
		outState.putParcelable(EXTRA_CONTACT, contact);
	}
	
	/**
	 * Processes the selection of phone or address from the list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows. With one header, position 1 is adapter index 0.
		int headerSize = listView.getHeaderViewsCount();
		
		switch(selectType){
		case SELECT_TYPE_PHONE:
			adapter.setSelectedPosition(position - headerSize);
			contact.setSelectedPhonePosition(position - headerSize);
			goToManualEntry();
			break;
		case SELECT_TYPE_ADDRESS:
			adapter.setSelectedPosition(position - headerSize);
			contact.setSelectedAddressPosition(position - headerSize);
			
			// Address parsing reports back through a listener, so the next step happens inside the
			// callback.
			contact.getSelectedAddressBundle(getActivity(), new Contact.OnAddressParsedListener() {
				public void onAddressParsed(Bundle addressBundle) {
					// With several phone numbers the user picks one next, otherwise skip to manual entry.
					if(contact.getPhones().size() > 1){
						// Clears any earlier phone choice before the phone list opens for this
						// contact.
						contact.setSelectedPhonePosition(-1);
						Fragment fragment = PersonBillerSelectionFragment.newInstance(
								contact, PersonBillerSelectionFragment.SELECT_TYPE_PHONE);
						// Added to the back stack so Back returns to the address list.
						getFragmentManager().beginTransaction()
							.replace(R.id.add_biller_fragment_container, fragment).addToBackStack(null).commit();
					}
					else{
						goToManualEntry();
					}
				}
			});
			
			break;
		}
		
	}

	/**
	 * Moves to Add Person activity screen to enter person details manually.
	 */
	private void goToManualEntry() {
		Intent intent = new Intent(getActivity(), AddPersonActivity.class);
		intent.putExtra("com.ralnetra.android.EXTRA_BP_PERSON_NAME", contact.getName());
		intent.putExtra("com.ralnetra.android.EXTRA_BP_PHONE", contact.getSelectedPhone());

		// Null when no address was chosen. The address extras are then left out.
		Bundle addressBundle = contact.getSelectedAddressBundle();
		if (addressBundle != null) {
            intent.putExtras(addressBundle);
        }
		
		startActivity(intent);
	}

}
