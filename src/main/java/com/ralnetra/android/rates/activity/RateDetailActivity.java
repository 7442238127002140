/*
 * Shows the details of one rate. It reads rate info from the launching intent, finds the matching
 * product in the cached rates response, and fills in the name, promo, bulleted disclosure, rate
 * and last-updated text. When the product has history and is not equity or an equity line, a
 * history graph is drawn in a WebView from a bundled page that calls back into a Java handler. If
 * no product matches, a toast is shown and the activity finishes before any view is filled. The
 * options menu offers dialing where telephony exists, and the calculator button opens a calculator
 * chosen by product type with the rate as a two-decimal string.
 */
package com.ralnetra.android.rates.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.activity.ImportantDisclosuresActivity;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.URLHelper;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.rates.model.GraphHandler;
import com.ralnetra.android.rates.rest.Product;
import com.ralnetra.android.rates.rest.RatesOperation;
import com.ralnetra.android.tools.activity.LoanCalculatorActivity;
import com.ralnetra.android.tools.activity.MortgageCalculatorActivity;
import com.ralnetra.android.tools.activity.SavingsCalculatorActivity;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateDetailActivity extends DrawerActivity {

    /**
     * Resolved in onCreate and relied on by setupViews and onCalculatorClicked.
     */
    private Product product;
    private Product.RateInfo rateInfo;
    private DateFormat systemDateFormat;
    private DateFormat systemTimeFormat;
    private View importantDisclosuresBtn;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_detail_view);

        // The launching screen must put the rate info under this exact key.
        rateInfo = getIntent().getParcelableExtra("com.ralnetra.android.EXTRA_RATE_PRODUCT");

        RatesOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getApplicationContext(), RatesOperation.Response.class);

        // Looks up the product by the rate's productId among the products of the cached rates
        // response.
        product = Product.RateInfo.findProduct(rateInfo.productId, response.productInfo.data.products);

        if (product == null) {
            // There was a problem getting the data for this rate.  Go back to the rates screen.
            Toast.makeText(this, R.string.couldnt_load_rate, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps setupViews from running with a null product.
            return;
        }

        getSupportActionBar().setTitle(product.getReadableType());

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:rates:details");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.stopActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holding the apply-now item is inflated only when the device can make calls, so
        // that item does not exist otherwise.
        if (AndroidUtils.isTelephonySupported(this)) {
            getMenuInflater().inflate(R.menu.rate_details_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.applyNow:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(URLHelper.getNfcuPhoneUri()));
                startActivity(call);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
    	
        // find views
        TextView typeTermText = (TextView) findViewById(R.id.rate_term_text);
        TextView effectiveDateText = (TextView) findViewById(R.id.rate_effective_date_text);
        TextView rateRateText = (TextView) findViewById(R.id.rate_rate_text);
        TextView rateVauleText = (TextView) findViewById(R.id.rate_value_text);
        TextView promotionText = (TextView) findViewById(R.id.rate_promotional_text);
        TextView disclosureText = (TextView) findViewById(R.id.rate_disclosure_text);

        // Both formats follow the device locale and its 12/24-hour setting.
        systemDateFormat = android.text.format.DateFormat.getDateFormat(this);
        systemTimeFormat = android.text.format.DateFormat.getTimeFormat(this);

        final TimeZone timeZone = systemTimeFormat.getTimeZone();

        // set values
        typeTermText.setText(product.name);
        promotionText.setText(product.promo);


        String disclosure = "";
        if (!TextUtils.isEmpty(product.disclosure)) {
            // strip tags from html
            disclosure = Html.fromHtml(product.disclosure).toString();
            disclosure = disclosure.replace("\n", " ");
            disclosure = disclosure.replace("  ", " ");
        }

        // replace each caret marker with a newline and a bullet
        String bulletedDisclosure = disclosure.replace("^", "\n\u2022 ");
        // prepend a bullet to the first one
        if (!disclosure.equals(bulletedDisclosure)) {
            bulletedDisclosure = "\u2022 " + bulletedDisclosure;
        }

        disclosureText.setText(bulletedDisclosure + "\n");

        importantDisclosuresBtn = findViewById(R.id.important_disclosures_text);
        importantDisclosuresBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RateDetailActivity.this, ImportantDisclosuresActivity.class);
                // The product type travels to the disclosures screen as a Parcelable extra under
                // this key.
                intent.putExtra("com.ralnetra.android.EXTRA_RATE_TYPE", (Parcelable) product.type);
                startActivity(intent);
            }
        });

        rateRateText.setText(rateInfo.getRateText(this.getResources()));
        // The raw rate text is shown with "%" appended, so non-numeric text such as a range keeps
        // its wording.
        rateVauleText.setText(rateInfo.rate + "%");

        Date date = product.getDate(rateInfo.effectiveDate);

        // With no date, the label gets "Unavailable" followed by two spaces, because the time and
        // zone parts stay empty.
        String dateStr = "Unavailable";
        String timeStr = "";
        String timeZoneStr = "";

        if (date != null) {
            dateStr = systemDateFormat.format(date);
            timeStr = systemTimeFormat.format(date);
            // The daylight flag is taken for this date, so the short zone name matches that date's
            // offset rather than today's.
            timeZoneStr = timeZone.getDisplayName(timeZone.inDaylightTime(date), TimeZone.SHORT, Locale.getDefault());
        }

        effectiveDateText.setText(String.format(getString(R.string.last_updated), dateStr + " " + timeStr + " " + timeZoneStr));

        promotionText.setLinkTextColor(getResources().getColor(R.color.link_color));
        disclosureText.setLinkTextColor(getResources().getColor(R.color.link_color));

        // Runs after the text is set, turning web URLs in the promo and disclosure into links in
        // the link color set above.
        Linkify.addLinks(promotionText, Linkify.WEB_URLS);
        Linkify.addLinks(disclosureText, Linkify.WEB_URLS);

        final WebView graphWebview = (WebView) findViewById(R.id.webview_graph);

        // The graph needs a non-empty history and a non-equity product. Otherwise the WebView is
        // hidden.
        if (product.history != null && product.history.size() != 0 && !product.isEquityOrEquityLine()) 
        {
            // setupViews runs from onCreate on the UI thread, so this runnable executes at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    graphWebview.getSettings().setSavePassword(false);
                    graphWebview.getSettings().setAppCacheEnabled(false);
                    graphWebview.getSettings().setJavaScriptEnabled(true);
                    GraphHandler graphHandler = new GraphHandler(graphWebview, product);
                    // The bundled page's script reaches the handler under the name graphhandler,
                    // which needs JavaScript enabled above.
                    graphWebview.addJavascriptInterface(graphHandler, "graphhandler");
                    graphWebview.setBackgroundColor(Color.TRANSPARENT);
                    graphWebview.loadUrl("file:///android_asset/graph.html");
                }
            });
        } else {
            graphWebview.setVisibility(View.GONE);
        }

        // Checked on the unbulleted text, so an empty or missing disclosure hides the view.
        if (disclosure.equals("")) {
            disclosureText.setVisibility(View.GONE);
        }
        if (promotionText.getText().equals("")) {
            promotionText.setVisibility(View.GONE);
        }
    }

    /**
     * Deposit types open the savings calculator, mortgage opens the mortgage calculator, and loan,
     * equity and card types open the loan calculator. Any other type leaves intent null, and
     * nothing starts.
     */
    public void onCalculatorClicked(View view) {
        Intent intent;
        switch (product.type) {
            case SAV:
            case MMSA:
            case CHK:
            case IRA:
            case CERT:
                intent = new Intent(this, SavingsCalculatorActivity.class);
                break;
            case MORTG:
                intent = new Intent(this, MortgageCalculatorActivity.class);
                break;
            case AUTOL:
            case iAUTOL:
            case EQUITY:
            case EQUITYL:
            case CCARD:
                intent = new Intent(this, LoanCalculatorActivity.class);
                break;
            default:
                intent = null;
                break;
        }

        if (intent != null) {
            String rateStr = "0";
            // "#.00" keeps two decimals and drops a leading zero: 8.75 gives "8.75", 3 gives
            // "3.00", and 0.5 gives ".50".
            DecimalFormat df = new DecimalFormat("#.00");
            try {
                // A plain number such as "6.5" parses directly into "6.50".
                double rate = Double.parseDouble(rateInfo.rate);
                rateStr = df.format(rate);
            } catch (NumberFormatException nfe) {
                /*
                 * Sometimes rate can contain a string (APR 8.75 - 13.90% for example).
                 * If that happens, it throws a NumberFormatException.
                 * Pull the important parts of the string and parse that.
                 */
                Pattern p = Pattern.compile("\\d*\\.?\\d+");
                // Takes the first number found, so "APR 8.75 - 13.90%" yields "8.75". If no digits
                // are found, rateStr stays "0".
                Matcher m = p.matcher(rateInfo.rate);
                if (m.find()) {
                    double rate = Double.parseDouble(m.group(0));
                    rateStr = df.format(rate);
                }
            }
            // The calculator receives the rate as a formatted string under this key.
            intent.putExtra("com.ralnetra.android.EXTRA_RATE", rateStr);
            startActivity(intent);
        }
    }
}
