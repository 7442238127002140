/*
 * Shows the member's member-to-member and ACH transfer accounts as a two-group expandable list,
 * and lets the user delete an account after confirming or retry loading a group. Loads and
 * removals go out as service intents built by OperationIntentFactory. Their results come back as
 * broadcasts to two receivers that are registered only between onResume and onPause. On success
 * the receivers cache the returned accounts in RestManager, set the adapter's static status flags
 * and call setupAccounts to rebuild the rows. Progress dialogs share the tag "progress" so that
 * whichever receiver answers can dismiss them, and errors are shown as dialogs tagged "alert".
 */
package com.ralnetra.android.transfers.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowExpandableAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.adapter.ManageTransferAccountsListAdapter;
import com.ralnetra.android.transfers.rest.ACHAccountListOperation;
import com.ralnetra.android.transfers.rest.ACHAccountRemoveOperation;
import com.ralnetra.android.transfers.rest.MemberAccountListOperation;
import com.ralnetra.android.transfers.rest.MemberAccountRemoveOperation;

/**
 * This class displays the member to member accounts and ach accounts
 */
public class ManageTransferAccountsActivity extends DrawerActivity {

    private LinearLayout listFooter;

    /**
     * Expandable list whose group 0 holds member accounts and group 1 holds ACH accounts; both
     * groups are kept expanded.
     */
    private ExpandableListView list;

    /**
     * Inner adapter the activity keeps for setupAccounts and setRetryListener; the list itself is
     * given a decorator wrapping it.
     */
    private ManageTransferAccountsListAdapter adapter;

    /**
     * Handles responses to both list operations; registered only while the activity is resumed.
     */
    private ListAccountsBroadcastReceiver listAccountsReceiver;


    /**
     * One filter matching both list response types, so a single receiver sees both and tells them
     * apart with instanceof.
     */
    private IntentFilter listAccountsFilter;

    /**
     * Handles responses to both remove operations, in the same way as the list receiver.
     */
    private RemoveAccountBroadcastReceiver removeAccountReceiver;

    private IntentFilter removeAccountFilter;

    /**
     * Estanlishes the Response Alert Dialog
     */
    ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.manage_transfer_accounts_view );

        getSupportActionBar().setTitle( getString( R.string.m2m_transfer_accounts_subheader_text ) );

        listAccountsReceiver = new ListAccountsBroadcastReceiver();
        // Built from the member response type; the ACH response type is then added to the same
        // filter.
        listAccountsFilter = OperationIntentFactory.createIntentFilter( MemberAccountListOperation.Response.class );
        OperationIntentFactory.addOperationToIntentFilter( ACHAccountListOperation.Response.class, this.listAccountsFilter );

        removeAccountReceiver = new RemoveAccountBroadcastReceiver();
        removeAccountFilter = OperationIntentFactory.createIntentFilter( MemberAccountRemoveOperation.Response.class );
        OperationIntentFactory.addOperationToIntentFilter( ACHAccountRemoveOperation.Response.class, removeAccountFilter );

        dialogFactory = new ResponseAlertDialogFactory( this );

        list = (ExpandableListView) findViewById( R.id.list );

        // The footer divider is passed as not selectable and with no data object, so tapping it
        // does nothing.
        list.addFooterView( this.getLayoutInflater().inflate( R.layout.divider_view, null, false ), null, false );

        adapter = new ManageTransferAccountsListAdapter( this );
        list.setAdapter( new DropShadowExpandableAdapterDecorator( this, adapter ) );

        // Fills the rows from whatever the adapter can build before any response has arrived; the
        // receivers call it again once data comes back.
        adapter.setupAccounts();

        // Hiding the group indicator, together with the group click listener below, keeps both
        // groups permanently expanded with no arrow shown.
        list.setGroupIndicator( null );

        // group 0: member accounts, group 1: ACH accounts
        list.expandGroup( 0 );
        list.expandGroup( 1 );

        list.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
                // Returning true consumes the click, so the default expand or collapse of the
                // group never runs.
                return true;
            }
        } );

        list.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                // Only account rows (children) open the delete dialog; long presses on group
                // headers are ignored.
                if ( ExpandableListView.getPackedPositionType( id ) == ExpandableListView.PACKED_POSITION_TYPE_CHILD ) {
                    Bundle args = new Bundle();
                    args.putParcelable( "com.navyfedral.android.EXTRA_ACCOUNT", (Account) parent.getAdapter().getItem( position ) );
                    // The group index from the packed id is passed as the account type: 1 makes
                    // the dialog send an ACH removal, 0 a member removal.
                    args.putInt( "com.navyfedral.android.EXTRA_ACCOUNT_TYPE", ExpandableListView.getPackedPositionGroup( id ) );

                    DialogFragment dialog = (DialogFragment) Fragment.instantiate( ManageTransferAccountsActivity.this, DeleteMemberAccountDialogFragment.class.getName(), args );
                    dialog.show( getSupportFragmentManager(), "alert" );
                }
                // Every long press is reported as handled, whether or not a dialog was shown.
                return true;
            }

        } );

        adapter.setRetryListener( new ManageTransferAccountsListAdapter.OnRetryListener() {
            @Override
            public void onRetry( int GroupPosition ) {
                // Stays null unless the group position is 0 or 1.
                Intent intent = null;
                Bundle args = new Bundle();

                if ( GroupPosition == 1 ) {
                    args.putString( "dialog_fragment_message", getString( R.string.ach_retrieve_accounts_dialog_text ) );
                    intent = OperationIntentFactory.createIntent( getApplicationContext(), new ACHAccountListOperation.Request() );
                }

                if ( GroupPosition == 0 ) {
                    args.putString( "dialog_fragment_message", getString( R.string.m2m_retrieve_member_accounts_dialog_text ) );
                    intent = OperationIntentFactory.createIntent( getApplicationContext(), new MemberAccountListOperation.Request() );
                }
                // The "progress" tag is what ListAccountsBroadcastReceiver dismisses when the list
                // response arrives.
                DialogFragment dialog = (DialogFragment) Fragment.instantiate( getApplicationContext(), NfcuProgressDialogFragment.class.getName(), args );
                dialog.show( getSupportFragmentManager(), "progress" );

                // The reply comes back as a broadcast and is handled only if the receivers are
                // registered at that moment.
                getApplicationContext().startService( intent );
            }

        } );
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageView( this, "m:and:trnsfr:accntmngmnt" );
        // Only broadcasts from senders holding this permission reach the receivers. Registering
        // here and unregistering in onPause means responses that arrive while the activity is
        // paused are not delivered to them.
        registerReceiver( listAccountsReceiver, listAccountsFilter, "com.ralnetra.android.perm.USES_REST", null );
        registerReceiver( removeAccountReceiver, removeAccountFilter, "com.ralnetra.android.perm.USES_REST", null );

    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        // A new intent re-requests only the member account list; the ACH list is not refreshed
        // here.
        MemberAccountListOperation.Request request = new MemberAccountListOperation.Request();

        startService( OperationIntentFactory.createIntent( getApplicationContext(), request ) );
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver( listAccountsReceiver );
        unregisterReceiver( removeAccountReceiver );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.manage_transfer_account_menu, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.add_account_item:
                Intent forward = new Intent( getApplicationContext(), MemberToMemberAccountTypeSelectionActivity.class );
                // NEW_TASK together with CLEAR_TOP reuses an existing instance of the selection
                // activity and clears the activities above it, rather than stacking another copy.
                forward.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( forward );
                break;
            default:
                return super.onOptionsItemSelected( item );
        }
        return true;
    }

    class ListAccountsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // The response object is rebuilt from the intent extras with the application's help;
            // its concrete type tells which list operation answered.
            Operation.OperationResponse response = OperationIntentFactory.getRestResponse( (NFCUApplication) context.getApplicationContext(), intent.getExtras() );

            RestManager manager = ( (NFCUApplication) context.getApplicationContext() ).getRestManager();

            if ( response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS ) {
                if ( response instanceof ACHAccountListOperation.Response ) {
                    ACHAccountListOperation.Response casted = (ACHAccountListOperation.Response) response;
                    // The ACH accounts are cached under their own key so the adapter can read them
                    // when setupAccounts runs.
                    manager.put( CacheKey.ACHACCOUNTS, casted.achAccount.data.accounts );
                    // These setters are static, so the flags they set are shared by the adapter
                    // class as a whole, not held by this adapter instance.
                    ManageTransferAccountsListAdapter.setAchStatus( true );
                    ManageTransferAccountsListAdapter.setAchStatusDetails( casted.achAccount.data.statusDetails );
                } else if ( response instanceof MemberAccountListOperation.Response ) {
                    MemberAccountListOperation.Response casted = (MemberAccountListOperation.Response) response;
                    manager.put( CacheKey.MEMBERACCOUNTS, casted.memberAccount.data.memberAccounts );
                    ManageTransferAccountsListAdapter.setMemberStatus( true );
                }
                // Runs after either list type succeeds, so the rows reflect the cache that was
                // just updated.
                adapter.setupAccounts();
            } else {
                DialogFragment dialog = dialogFactory.createDialog( response );
                dialog.show( getSupportFragmentManager(), "alert" );
            }

            // Dismisses the progress dialog on both success and failure, so a failed retry does
            // not leave it showing.
            AndroidUtils.safeDismissDialogFragment( ((FragmentActivity) context).getSupportFragmentManager(), "progress" );

        }
    }

    class RemoveAccountBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            // Here the progress dialog is dismissed first, before the response is read.
            AndroidUtils.safeDismissDialogFragment( getSupportFragmentManager(), "progress" );

            Operation.OperationResponse response = OperationIntentFactory.getRestResponse( (NFCUApplication) context.getApplicationContext(), intent.getExtras() );

            RestManager manager = ( (NFCUApplication) context.getApplicationContext() ).getRestManager();

            if ( response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS ) {
                if ( response instanceof ACHAccountRemoveOperation.Response ) {
                    ACHAccountRemoveOperation.Response casted = (ACHAccountRemoveOperation.Response) response;
                    StatusDetail[] details = casted.achAccount.data.statusDetails;

                    // An ACH removal marked successful but carrying status details is shown as a
                    // custom dialog with the first detail's message; the ACH cache is left
                    // unchanged in that case.
                    if ( details != null && details.length > 0 ) {
                        DialogFragment dialog = dialogFactory.createCustomDialog( context.getString( R.string.ach_transfer_nb37_title ), details[0].statusMsg );
                        dialog.show( getSupportFragmentManager(), "alert" );

                    } else {
                        // Reached only when the details are null or empty, so the details stored
                        // on the next line are always null or empty.
                        manager.put( CacheKey.ACHACCOUNTS, casted.achAccount.data.accounts );
                        ManageTransferAccountsListAdapter.setAchStatus( true );
                        ManageTransferAccountsListAdapter.setAchStatusDetails( casted.achAccount.data.statusDetails );
                    }
                } else if ( response instanceof MemberAccountRemoveOperation.Response ) {
                    MemberAccountRemoveOperation.Response casted = (MemberAccountRemoveOperation.Response) response;
                    manager.put( CacheKey.MEMBERACCOUNTS, casted.memberAccount.data.memberAccounts );
                    ManageTransferAccountsListAdapter.setMemberStatus( true );
                }
                // Rebuilds the rows after either removal type succeeds, including the ACH case
                // that only showed a message.
                ManageTransferAccountsActivity.this.adapter.setupAccounts();
            } else {
                DialogFragment dialog = dialogFactory.createDialog( response );
                dialog.show( getSupportFragmentManager(), "alert" );
            }
        }
    }

    /**
     * Confirmation dialog for deleting one account. It is static and reads everything from its
     * arguments, so Fragment.instantiate can create it with no reference to the activity.
     */
    public static class DeleteMemberAccountDialogFragment extends PositiveNegativeDialogFragment {
        private Account account;

        /**
         * 1 for an ACH account; any other value is treated as a member account.
         */
        private int groupPosition;

        @Override
        public void onCreate( Bundle savedInstanceState ) {

            // Argument keys must match those written by the long-click handler in the activity.
            account = getArguments().getParcelable( "com.navyfedral.android.EXTRA_ACCOUNT" );

            groupPosition = getArguments().getInt( "com.navyfedral.android.EXTRA_ACCOUNT_TYPE" );

            // The button labels, message and title are added to the same arguments bundle before
            // super.onCreate runs.
            getArguments().putString( "dialog_fragment_positive_button_text", getString( R.string.yes_text ) );
            getArguments().putString( "dialog_fragment_negative_button_text", getString( R.string.no_text ) );
            getArguments().putString( "dialog_fragment_message", getString( R.string.m2m_delete_member_account_dialog_message ) );
            getArguments().putString( "dialog_fragment_title", getString( R.string.m2m_delete_member_account_dialog_title ) );

            super.onCreate( savedInstanceState );
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    Bundle args = new Bundle();
                    args.putString( "dialog_fragment_message", getString( R.string.m2m_removing_member_account_dialog_text ) );
                    DialogFragment deleteDialog = (DialogFragment) Fragment.instantiate( getActivity(), NfcuProgressDialogFragment.class.getName(), args );
                    // Uses the "progress" tag that RemoveAccountBroadcastReceiver dismisses when
                    // the removal response arrives.
                    deleteDialog.show( getFragmentManager(), "progress" );

                    // group 1 holds ACH accounts, everything else is a member account
                    if ( groupPosition == 1 ) {
                        ACHAccountRemoveOperation.Request request = new ACHAccountRemoveOperation.Request();
                        // Only the account id from the parcelled account is sent in the removal
                        // request.
                        request.accountId = account.accountId;

                        Intent intent = OperationIntentFactory.createIntent( getActivity().getApplicationContext(), request );
                        getActivity().startService( intent );
                    } else {
                        MemberAccountRemoveOperation.Request request = new MemberAccountRemoveOperation.Request();
                        request.accountId = account.accountId;

                        Intent intent = OperationIntentFactory.createIntent( getActivity().getApplicationContext(), request );
                        // As with the ACH branch, the response is handled by the activity's
                        // removal receiver, which updates the member cache and list.
                        getActivity().startService( intent );
                    }
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // No listener is supplied for the negative button.
            return null;
        }
    }
}
