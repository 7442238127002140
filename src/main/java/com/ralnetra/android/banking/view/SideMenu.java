/*
 * Wires a right-hand DrawerLayout that lists scheduled transactions and slides the main content
 * sideways as the drawer opens. The constructor looks up the views, builds the drawer listener,
 * adds a non-selectable header and footer to the list, and hooks item and refresh clicks to an
 * optional OnSideMenuClickListener. Callers push data through setAccounts or showRetryView, both
 * of which go through populateMenu to set the adapter and switch among the loading, empty, retry
 * and list states. show, hide and toggle open and close the drawer.
 */
package com.ralnetra.android.banking.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.adapter.SideMenuAdapter;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.common.util.AndroidUtils;

public class SideMenu {
    /**
     * This field is static, so the last content offset is shared by all instances.
     */
    private static float lastTranslate = 0.0f;
    private DrawerLayout sideDrawerLayout;
    private Activity activity;
    private ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction[] transactions;
    private ListView listView;
    private LinearLayout loadingLayout;
    private TextView noTransactionsTextView;
    private Button refreshButton;
    private RelativeLayout refreshLayout;
    private RelativeLayout mainContent;
    private OnSideMenuClickListener onSideMenuClickListener;
    /**
     * Shadow width in pixels, converted from 4dp. It stays visible at the content's edge once the
     * drawer is more than a tenth open.
     */
    private float shadowSize;
    private DrawerLayout.DrawerListener drawerListener;

    public SideMenu(Activity activity, View root) {
        this.activity = activity;
        mainContent = ((RelativeLayout) root.findViewById(R.id.accountSummary_content));

        sideDrawerLayout = ((DrawerLayout) root.findViewById(R.id.scheduled_drawer_layout));

        shadowSize = AndroidUtils.getPixelfromDips(4.0f, activity);

        // A transparent scrim leaves the main content undimmed while it moves with the drawer.
        sideDrawerLayout.setScrimColor(Color.TRANSPARENT);
        drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float moveFactor;

	            // The drawer opens from the right, so the content moves left by the visible drawer
	            // width. For a 300px drawer at offset 0.5 with an 8px shadow, 300*0.5*-1+8 gives
	            // -142. At 0.1 or below the shadow is not added, so a fully closed drawer returns
	            // the content to 0.
	            if(slideOffset > 0.1){
	                moveFactor = (drawerView.getWidth() * slideOffset) * -1 + shadowSize;
	            }else{
	                moveFactor = (drawerView.getWidth() * slideOffset) * -1;
	            }
                animateContent(lastTranslate, moveFactor);
                // Kept in the static field so that show() can reapply this offset.
                lastTranslate = moveFactor;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                sideDrawerLayout.requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };

        sideDrawerLayout.setDrawerListener(drawerListener);
        noTransactionsTextView = ((TextView) root.findViewById(R.id.noTransactionsTextView));
        refreshLayout = ((RelativeLayout) root.findViewById(R.id.refreshLayout));
        refreshButton = ((Button) root.findViewById(R.id.refreshButton));
        loadingLayout = (LinearLayout) root.findViewById(R.id.loadingLayout);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView headerView = (TextView) inflater.inflate(R.layout.scheduled_transactions_header_view, null, false);
        headerView.setText(activity.getString(R.string.scheduled_transactions_subheader_text));

        listView = (ListView) root.findViewById(R.id.menu_listview);
        // Header and footer are added before setAdapter, as older ListView versions require.
        // Passing false keeps them from being selected.
        listView.addHeaderView(headerView, null, false);
        View divider = inflater.inflate(R.layout.divider_view, null, false);
        listView.addFooterView(divider, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(onSideMenuClickListener != null) {
                    // With a header present, the list wraps the adapter, so getItem(position)
                    // counts the header and still maps the click to the right transaction.
                    onSideMenuClickListener.onMenuClick(((ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction)(parent.getAdapter().getItem(position))));
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the loading state before notifying the listener. Loading stays
                // visible until setAccounts passes a non-null array or showRetryView runs.
                refreshLayout.setVisibility(View.GONE);
                noTransactionsTextView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                if(onSideMenuClickListener != null) {
                    onSideMenuClickListener.onRetryClick();
                }
            }

        });
    }

    public void toggle() {
        if(isShown()){
            hide();
        }else{
            sideDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }
    public boolean isShown() {
        return sideDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

	public void showRetryView(){
		// Nulling the array makes populateMenu clear the adapter. The retry layout is then shown
		// instead of the loading view or the empty message.
		transactions = null;
		populateMenu();

        loadingLayout.setVisibility(View.GONE);
        noTransactionsTextView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
	}
    public void setAccounts(ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction[] transactions) {
        this.transactions = transactions;
        populateMenu();
    }
    /**
     * A non-null array always hides loading and retry, and a zero-length array also shows the
     * no-transactions text. A null array only removes the adapter and leaves visibility to the
     * caller.
     */
    private void populateMenu() {
        if(transactions != null){
            SideMenuAdapter adapter = new SideMenuAdapter(activity, transactions);
            listView.setAdapter(adapter);

            if(transactions.length < 1){
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                noTransactionsTextView.setVisibility(View.VISIBLE);
            } else{
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                noTransactionsTextView.setVisibility(View.GONE);
            }
        } else{
            listView.setAdapter(null);
        }
    }

    public void show() {
        // Moves the content to the last saved offset, starting from 0 on the animation path, then
        // opens the drawer.
        animateContent(0, lastTranslate);
        sideDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void hide() {
        // Closes every drawer in the layout, not only the right one.
        sideDrawerLayout.closeDrawers();
    }

    /**
     * Shifts the main content along with the drawer; older platforms without
     * setTranslationX use a zero-length animation that keeps its end position.
     */
    @SuppressLint("NewApi")
    private void animateContent(float fromXDelta, float moveFactor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mainContent.setTranslationX(moveFactor);
        } else {
            // fromXDelta is used only here, as the animation start. The newer path sets the
            // absolute offset directly.
            TranslateAnimation anim = new TranslateAnimation(fromXDelta, moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);

            mainContent.startAnimation(anim);
        }
    }

    /**
     * onMenuClick gets the transaction for the tapped row. onRetryClick runs after the refresh
     * button has switched the view to the loading state.
     */
    public interface OnSideMenuClickListener{
        void onMenuClick(ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction transaction);
        void onRetryClick();
    }

    public void setOnSideMenuClickListener(OnSideMenuClickListener onSideMenuClickListener){
        this.onSideMenuClickListener = onSideMenuClickListener;
    }
}
