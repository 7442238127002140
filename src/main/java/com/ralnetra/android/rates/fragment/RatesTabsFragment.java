package com.ralnetra.android.rates.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.rates.rest.RatesOperation;

import java.util.ArrayList;

public class RatesTabsFragment extends NFCUFragment {

    public static final String EXTRA_RATES_POSITION = "extra_rates_position";
    
    public static final int FEATURED_TAB = 0;
    public static final int ALL_RATES_TAB = 2;
    public static final int ALL_RATES_GROUP_TAB = 3;
    
    private FragmentTabHost tabHost;
    private ViewPager viewPager;
    private BroadcastReceiver ratesReceiver;
    private IntentFilter ratesFilter;
    private View tombstoneView;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ratesReceiver = new RatesBroadcastReceiver();
        ratesFilter = OperationIntentFactory.createIntentFilter(RatesOperation.Response.class);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.rates_view, container, false);

        // set up the tab host and view pager
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call on the tab host.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        viewPager = (ViewPager) tabHost.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(0);

        // add the pages to the tab host
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getActivity(), tabHost, viewPager);
        pagerAdapter.addTab(R.string.rates_featured_activity, FEATURED_TAB, RatesListFragment.class);
        // The tab position is passed in the page's arguments and is not the pager index. The pager
        // index comes from the order of addTab calls, so Featured is page 0 and All Rates is page
        // 1.
        pagerAdapter.addTab(R.string.rates_all_activity, ALL_RATES_TAB, RatesContainerFragment.class);
        
        tombstoneView = view.findViewById(R.id.tombstone_layout);
        TextView message = (TextView)tombstoneView.findViewById(R.id.message);
        message.setText(R.string.rates_error_message);
        // Try again asks the service again. The error view stays until the broadcast arrives.
        Button tryAgain = (Button) tombstoneView.findViewById(R.id.button);
        tryAgain.setVisibility(View.VISIBLE);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRatesService();
            }
        });

        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.nav_rates);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Only senders holding this permission can deliver to the receiver. Registering here and
        // unregistering in onPause keeps the two calls paired, so no result is handled while the
        // fragment is paused.
        getActivity().registerReceiver(ratesReceiver, ratesFilter, "com.ralnetra.android.perm.USES_REST", null);

        // the application instance to access the stored rates response
        NFCUApplication application = (NFCUApplication) getActivity().getApplicationContext();
        // The last response is kept on the application object. Coming back to this screen redraws
        // from it instead of making a new request; only a null entry starts a call.
        RatesOperation.Response response = OperationIntentFactory.getRestResponse(application, RatesOperation.Response.class);

        if (response == null) {
            // no rates response stored, get rates
            callRatesService();

        } else {
            // a result may have arrived while paused, so close any progress dialog still showing
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            // rates response stored, populate tabs
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // This assumes a stored response always has a payload.
                showTabs(true);

            } else {
                showTabs(false);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(ratesReceiver);
    }
    /**
     * Shows the Featured/Categories tabs or error message whether the service has succeeded/failed
     * @param showTabs
     */
    private void showTabs(boolean showTabs) {
        if (showTabs) {
            tombstoneView.setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
        } else {
            // One view is hidden before the other is shown, so the error view and the tabs are
            // never visible together.
            tabHost.setVisibility(View.GONE);
            tombstoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps fragment creation and intent creation for the service call
     */
    private void callRatesService() {
        // display a progress to user
        displayProgressDialog();
        getActivity().startService(OperationIntentFactory.createIntent(getActivity().getApplicationContext(), new RatesOperation.Request()));
    }
    
    /**
     * Create and display a progress dialog with a default loading message
     */
    private void displayProgressDialog() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string.loading_rates));
        
        DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(getActivity(), NfcuProgressDialogFragment.class.getName(), args);
        // The "progress" tag must match the tag that RatesBroadcastReceiver dismisses, in the same
        // fragment manager.
        dialogFragment.show(getFragmentManager(), "progress");
    }
    
    /**
     * Pager adapter that keeps a tab host and a view pager of Featured/All Rates pages in sync
     */
    public class TabPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context context;
        private final FragmentTabHost tabHost;
        private final ViewPager viewPager;

        /** list of tabs supported by the tab listener */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        
        /**
         * Initialize a FragmentPagerAdapter object
         * 
         * @param activity
         *            The activity that this adapter is bound to
         * @param tabHost
         *            The tab host that contains the action tabs that toggle the ViewPager's
         *            position
         * @param viewPager
         *            The pager thats displaying the fragments when their respective tab is selected
         */
        public TabPagerAdapter(FragmentActivity activity, FragmentTabHost tabHost, ViewPager viewPager) {
            // The outer fragment's child manager is used, so the pages are nested in this
            // fragment.
            super(getChildFragmentManager());

            context = activity;
            this.tabHost = tabHost;
            this.viewPager = viewPager;

            this.tabHost.setOnTabChangedListener(this);
            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        /**
         * Adds a tab to the tab host and a matching page to the pager
         * 
         * @param titleId
         *            string resource of the tab title
         * @param tabPosition
         *            position passed to the fragment in its arguments
         * @param clazz
         *            of the fragment representing content
         */
        public void addTab(int titleId, int tabPosition, Class<? extends Fragment> clazz) {
            // add the tab header
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(titleId))
                            .setIndicator(AndroidUtils.loadTabIndicator(getActivity(), tabHost.getTabWidget(), titleId));
            // The tab content is an empty placeholder because the pager shows the pages.
            tabSpec.setContent(new DummyTabFactory(context));

            Bundle args = new Bundle();
            args.putInt(EXTRA_RATES_POSITION, tabPosition);
            // The same args bundle is shared by the tab host and the pager's TabInfo.
            tabHost.addTab(tabSpec, clazz, args);

            TabInfo tabInfo = new TabInfo(clazz, args);
            mTabs.add(tabInfo);
            // The pager reads getCount, so it must be notified after every add.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.app.FragmentPagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // A new fragment is created from the stored class name and arguments each time the
            // pager asks for one.
            return Fragment.instantiate(context, info.clazz.getName(), info.args);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang
         * .String)
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = tabHost.getCurrentTab();
            // This does not loop with onPageSelected: each widget ignores a request to select its
            // already current index.
            viewPager.setCurrentItem(position);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
         * (int, float, int)
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
         * (int)
         */
        @Override
        public void onPageSelected(int position) {
            // When TabHost changes the current tab, it also puts focus on it
            // when not in touch mode.
            // This hack tries to prevent this from pulling focus out of our
            // ViewPager.
            TabWidget widget = tabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tabHost.setCurrentTab(position);
            // The saved focusability is put back, so descendants are blocked only while the tab is
            // switched.
            widget.setDescendantFocusability(oldFocusability);
        }

        /*
         * (non-Javadoc)
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
         * (int)
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        private class TabInfo {
            private final Class<?> clazz;
            private final Bundle args;

            public TabInfo(Class<? extends Fragment> clazz, Bundle args) {
                this.clazz = clazz;
                this.args = args;
            }
        }

        /** Factory for building empty tab content, the pages are shown by the pager */
        private class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                // A zero minimum size keeps the placeholder from taking space.
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }

        }
    }
    
    private class RatesBroadcastReceiver extends BroadcastReceiver {
        /*
         * (non-Javadoc)
         * @see
         * android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed first, so it closes whether or not the call succeeded.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");
            
            // the application instance to access the stored rates response
            NFCUApplication application = (NFCUApplication) context.getApplicationContext();
            // The result is read from the application store, not from the intent. A null entry or
            // any status other than SUCCESS shows the error view.
            RatesOperation.Response response = OperationIntentFactory.getRestResponse(application, RatesOperation.Response.class);

            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                showTabs(true);

            } else {
                showTabs(false);
            }

        }
        
    }
}
