/*
 * Builds the information menu as a list of five entries, each pairing a string resource with an
 * activity class, and sends taps either to that activity or to an app store listing. onCreateView
 * inflates the list, adds a footer, fills an ArrayAdapter and wraps it in a drop-shadow decorator.
 * onItemClick later reads the same adapter field, so it relies on onCreateView having run first.
 * The store entry carries no class and is recognised by its title resource instead; if no app can
 * open the store link, an alert dialog is shown.
 */
package com.ralnetra.android.info.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.activity.TermsAndConditionsActivity;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.help.activity.HelpFaqActivity;
import com.ralnetra.android.help.activity.HelpShortcutsActivity;
import com.ralnetra.android.info.activity.ContactUsActivity;

public class InformationFragment extends NFCUFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the undecorated adapter so onItemClick can look items up by position; it is set in
     * onCreateView.
     */
    private ArrayAdapter<InformationItem> adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ListView listView = (ListView)inflater.inflate(R.layout.fragment_information, container, false);
        listView.setOnItemClickListener( this );

        LayoutUtils.addListViewFooter( LayoutInflater.from( getActivity() ), listView, R.layout.secured_footer_with_lr_padding );

        // ArrayAdapter writes each item's toString(), which is its resolved title, into the
        // information_text view of each information_item row.
        adapter = new ArrayAdapter<InformationItem>(
            getActivity(),
            R.layout.information_item,
            R.id.information_text
        );
        // The order of these adds is the display order: position 0 is the FAQ entry and position 4
        // is the rating entry.
        adapter.add( new InformationItem( R.string.info_dialog_faqs_item_text, HelpFaqActivity.class ) );
        adapter.add( new InformationItem( R.string.info_dialog_text_commands_item_text, HelpShortcutsActivity.class ) );
        adapter.add( new InformationItem( R.string.info_dialog_contact_us_item_text, ContactUsActivity.class ) );
        adapter.add( new InformationItem( R.string.terms_conditions_text, TermsAndConditionsActivity.class ) );
        // A null class marks this entry, so onItemClick must catch it by titleId before building
        // an Intent, because it has no activity to start.
        adapter.add( new InformationItem( R.string.info_dialog_rate_and_review_app_item_text, null ) );

        DropShadowAdapterDecorator shadowAdapter = new DropShadowAdapterDecorator(getActivity(), adapter);
        listView.setAdapter(shadowAdapter);

        return listView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.nav_information);
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position goes straight into the undecorated adapter with no offset, so rows shown
        // through the decorator are taken to line up one-to-one with adapter indexes.
        InformationItem item = adapter.getItem( position );
        if( item.titleId == R.string.info_dialog_rate_and_review_app_item_text ) {
            launchAppStore();
        } else {
            Intent intent = new Intent( getActivity(), item.clazz );
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished instead of a second copy being stacked.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( intent );
        }
    }

    private void launchAppStore() {
        try {
            Intent appStoreIntent;
            //check for Amazon vs Google distribution
            if(getActivity().getResources().getString(R.string.market_type).equalsIgnoreCase("amazon")) {
                appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.amazon_market_app_url)));
            } else {
                appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_market_app_url)));
            }
            startActivity(appStoreIntent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder noMarketAppBuilder = new AlertDialog.Builder(getActivity());
            noMarketAppBuilder.setPositiveButton(R.string.ok_text,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The OK button only closes the dialog; no other action follows it.
                            dialog.dismiss();
                        }
                    });
            noMarketAppBuilder.setTitle(R.string.no_market_app_installed_title);
            noMarketAppBuilder.setMessage(R.string.no_market_app_installed_text);
            noMarketAppBuilder.setIcon(R.drawable.ic_dialog_alert_holo_light);
            AlertDialog noMarketAppBuilderDialog = noMarketAppBuilder.create();
            noMarketAppBuilderDialog.show();
        }
    }

    /**
     * Non-static inner class because toString needs the fragment's getString to resolve the title.
     */
    private class InformationItem {
        public int titleId;
        public Class<? extends FragmentActivity> clazz;

        public InformationItem( int titleId, Class<? extends FragmentActivity> clazz ) {
            this.titleId = titleId;
            this.clazz = clazz;
        }

        @Override
        public String toString() {
            return getString( titleId );
        }
    }
}
