/*
 * Converts an amount between two user-chosen currencies through two linked amount fields, each
 * recomputed from the other using per-currency rates. Start-up restores the last chosen currencies
 * and amounts from preferences, then loads previously saved rates in the background. With saved
 * rates, the view is wired up at once and a silent refresh download follows; without them, a
 * progress dialog covers the first download. The download task parses rate entries from an XML
 * feed, rebuilds and saves the shared map, and records problems in warningDisplay, which picks the
 * dialog shown and whether dismissing it closes the screen.
 */
package com.ralnetra.android.tools.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.tools.utils.Currency;
import com.ralnetra.android.tools.utils.CurrencyMap;
import com.ralnetra.android.tools.utils.CurrencyRatesUtil;
import com.ralnetra.android.tools.view.CurrencyCalcDialogFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity to convert amounts between currencies using current conversion rates.
 */
public class CurrencyConverterCalcActivity extends DrawerActivity implements
	View.OnClickListener, CurrencyCalcDialogFragment.CallbackData, DialogFragmentDismissedListener {
    /**
     * Array built from cmap.getRatesByCountry. The picker dialog receives it, and the index it
     * returns is looked up in it, so it must be rebuilt together with cmap.
     */
    private Currency[] currencyArray = null;
    /**
     * Map from currency code to Currency. It stays null until saved or downloaded rates are
     * loaded, and every conversion reads it.
     */
    private CurrencyMap cmap = null;
    /**
     * Date string of the saved rates, read in the background by LoadSavedRates and passed to
     * CurrencyRatesUtil.retrieveMap.
     */
    private String date;
    /**
     * Saved rate strings, filled by LoadSavedRates and read again by the download task after each
     * attempt.
     */
    private String[] rates;

    private static final String DIALOG_TAG = "dialog_tag";
    private static final String CURRENCY_PICKER = "currency_picker";

    /**
     * Row 0 describes the first field and row 1 the second. Column 0 holds the currency code,
     * column 1 the amount as text and column 2 the symbol. onStop writes it and
     * LoadSavedRates.onPreExecute reads it back.
     */
    private String[][] currenciesToSave = new String[2][3];

    private TextView currencyText;
    private TextView currencySymbol;
    private TextView currencyText2;
    private TextView currencySymbol2;
    private View currency1Layout, currency2Layout;
    private AtmCurrencyEditText amountEditText;
    private AtmCurrencyEditText amountEditText2;
    private TextView lastUpdated;

    /**
     * Picker dialog currently shown. It is kept across recreation through its tag so that
     * updatePickerCurrency can read its selectedCurrencyIndex.
     */
    private CurrencyCalcDialogFragment dialogFrag;
    /**
     * Latest download task, kept so that onDestroy can cancel it.
     */
    private CurrencyRatesDownloadTask task = null;
    /**
     * Side the picker is choosing for: 1 for the first field, 2 for the second, and 0 before any
     * click.
     */
    private int currencyPicker = 0;

    /**
     * Set by LoadSavedRates before any download starts, so the download task can tell warning 1
     * (old rates still usable) from warning 2.
     */
    private boolean hasOldRates = false;

    /**
     * int that indicates what warning to display to the user.
     * -1 is normal operation
     * 1 is a connection issue (old rates displayed)
     * 2 is a connection or other loading issue (no old rates, app closes)
     * 3 is other
     */
    private int warningDisplay = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_currency_converter_view);

        getSupportActionBar().setTitle(R.string.tools_currency_converter_subheader_text);

        setUpLayoutElements();
        // Preferences must be read before readOldRates, because LoadSavedRates.onPreExecute copies
        // these values into the fields.
        currenciesToSave = SharedPreferencesUtil.retrieveCurrentCurrencies(getApplicationContext());

        // No listeners are attached here. setUpView attaches them only once a map exists, so taps
        // and edits before then do nothing.
        readOldRates();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		AnalyticsTracker.startActivity(this);
		AnalyticsTracker.trackPageView(this, "m:and:tools:currencyconv");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.stopActivity();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag and the picker side are saved so that, after recreation, the restored dialog can
        // be found again and its result applied to the same field.
        if (dialogFrag != null) {
            outState.putString(DIALOG_TAG, dialogFrag.getTag());
        }
        outState.putInt(CURRENCY_PICKER, currencyPicker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dialogFrag =  (CurrencyCalcDialogFragment) getSupportFragmentManager().findFragmentByTag(savedInstanceState.getString(DIALOG_TAG));
        currencyPicker = savedInstanceState.getInt(CURRENCY_PICKER);
    }

    @Override
    protected void onDestroy(){
    	// Cancelling makes doInBackground stop between parser events, record warning 3 and skip
    	// rebuilding the map.
    	if(task != null){
    		task.cancel(true);
    	}
    	super.onDestroy();
    }
    
    /*
     * Setting up the view
     */
    @SuppressLint("SimpleDateFormat")
    private void setUpView() {
        // Shows the map's date as a two-digit month, two-digit day and four-digit year, separated
        // by dashes.
        DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        lastUpdated.setText("Last Updated: " + format.format(cmap.lastUpdatedDate));

        // Registering click and change listeners here rather than in onCreate keeps onClick and
        // the watchers from reading a null currencyArray or cmap before rates are loaded.
        currencyText.setOnClickListener(this);
        currencySymbol.setOnClickListener(this);
        currency1Layout.setOnClickListener(this);

        amountEditText.setCalcChangedListener(cashWatcher);
        
        currencyText2.setOnClickListener(this);
        currencySymbol2.setOnClickListener(this);
        currency2Layout.setOnClickListener(this);
        
        amountEditText2.setCalcChangedListener(cashWatcher2);
    }

    private void setUpLayoutElements() {
        currencyText = (TextView) findViewById(R.id.currencyText);
        currencySymbol = (TextView) findViewById(R.id.currencyPrefix);
        amountEditText = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        currency1Layout = findViewById(R.id.currency1_layout);

        currencyText2 = (TextView) findViewById(R.id.currencyText2);
        currencySymbol2 = (TextView) findViewById(R.id.currencyPrefix2);
        amountEditText2 = (AtmCurrencyEditText) findViewById(R.id.amountTextView2);
        currency2Layout = findViewById(R.id.currency2_layout);

        lastUpdated = (TextView) findViewById(R.id.last_updated_tv);
    }

    /*
     * Called when a currency button is clicked on the ui
     */
    @Override
    public void onClick(View v) {
    	AnalyticsTracker.trackPageView(this, "m:and:tools:currencyconv:selcurrency");
        int id = v.getId();
        // A click from any other view leaves currencyPicker at its previous value.
        if (id == currencyText.getId() || id == currencySymbol.getId() ||
        id == currency1Layout.getId()) {
            currencyPicker = 1;
        } else if (id == currencyText2.getId() || id == currencySymbol2.getId() ||
        id == currency2Layout.getId()) {
            currencyPicker = 2;
        }

        Bundle arguments = new Bundle();
        arguments.putParcelableArray("CURRENCY_MAP", currencyArray);

        // The list copy exists only for indexOf. If the code shown in the field has no match in
        // the array, the index passed is -1.
        List<Currency> currencyList = new ArrayList<Currency>(Arrays.asList(currencyArray));
        if (currencyPicker == 1) {
        arguments.putInt(
            "SELECTED_CURRENCY",
            currencyList.indexOf(cmap.getCurrency(currencyText.getText().toString())));
        } else if (currencyPicker == 2) {
        arguments.putInt(
                "SELECTED_CURRENCY",
                currencyList.indexOf(cmap.getCurrency(currencyText2.getText().toString())));
        }

        // The dialog reports back through updatePickerCurrency. Its fragment tag is "ok", and that
        // tag is what onSaveInstanceState stores.
        dialogFrag = (CurrencyCalcDialogFragment) Fragment.instantiate(this,
            CurrencyCalcDialogFragment.class.getName(), arguments);
        dialogFrag.show(getSupportFragmentManager(), "ok");
    }

    /**
     * Perform load of old rates, load text views and call to read webpage
     */
    public void readOldRates() {
    	// The saved-rate load runs first and decides whether a silent refresh or a download under
    	// a progress dialog follows.
    	LoadSavedRates loader = new LoadSavedRates();
    	loader.execute();
    }

    /**
     * This executes an AsynchTask to read the webpage
     */
    public void readWebpage() {
        // No progress dialog here; this form is used when saved rates already fill the view.
        task = new CurrencyRatesDownloadTask(getApplicationContext());
        task.execute(new String[]{getString(R.string.currency_rates_url)});
    }

    /**
     * This executes an AsynchTask to read the webpage
     * @param df progress dialog shown while loading
     */
    public void readWebpage(final DialogFragment df) {
        // The task adds df in onPreExecute and dismisses it in onPostExecute.
        task = new CurrencyRatesDownloadTask(getApplicationContext(), df);
        task.execute(new String[]{getString(R.string.currency_rates_url)});
    }

    /**
     * When a currency changes, the values in the respective text box change and the other text box
     * updates accordingly
     * =(c1.rate / c2.rate) * the number entered for the first currency
     */
    public Double updateCurrency(Currency c1, Currency c2, Double val){
        // Converts val from c2 to c1 by dividing by c2's rate and multiplying by c1's. With
        // c2.rate 0.8, c1.rate 1.2 and val 10, the result is 10 / 0.8 * 1.2 = 15.
        Double amount = (val / c2.rate) * c1.rate;
        return amount;
    }

    @Override
    public void updatePickerCurrency() {
        // The user has either cancelled or selected a currency
        // 1st Check to see if they selected a currency
        int selectedCurrency = dialogFrag.selectedCurrencyIndex;

        if (selectedCurrency != -1 ) {
            Currency tempCurr = currencyArray[selectedCurrency];
            // Set TextView if user didn't cancel
            if (currencyPicker == 1) {
            // The other side's currency is read before this side's text is replaced.
            Currency c2 = cmap.getCurrency(currencyText2.getText().toString());
            currencyText.setText(tempCurr.currencyCode);
            currencySymbol.setText(tempCurr.currencySymbol);

            // The second field's amount is kept and the first field is recomputed in the new
            // currency: amount2 / rate2 * newRate1.
            Double amount = updateCurrency(cmap.getCurrency(currencyText.getText().toString()),
                    c2, amountEditText2.getValue());
            amountEditText.setValue(amount);
            } else if (currencyPicker == 2) {
            Currency c1 = cmap.getCurrency(currencyText.getText().toString());
            currencyText2.setText(tempCurr.currencyCode);
            currencySymbol2.setText(tempCurr.currencySymbol);

            // Mirror case: the first amount is kept and the second is recomputed as amount1 /
            // rate1 * newRate2.
            Double amount = updateCurrency(cmap.getCurrency(currencyText2.getText().toString()),
                    c1, amountEditText.getValue());
            amountEditText2.setValue(amount);
            }
        }
    }

    /**
     * TextWatcher for the entered amount
     */
    private final AtmCurrencyEditText.CalcChangedListener cashWatcher = new AtmCurrencyEditText.CalcChangedListener(){
        @Override
        public void afterTextChanged(Editable edt) {
        	// Only the field holding focus propagates. The value set in code on the other field
        	// therefore does not echo back and recompute this one.
        	if(amountEditText.hasFocus()){
				// The second currency is the target and the first the source, giving amount1 /
				// rate1 * rate2. With rates 2 and 4 and an amount of 10, the second field shows
				// 20.
				Double c1Amount = updateCurrency(cmap.getCurrency(currencyText2.getText().toString()),
						cmap.getCurrency(currencyText.getText().toString()),
						amountEditText.getValue());
				amountEditText2.setValue(c1Amount);
        	}
        }
    };

    private final AtmCurrencyEditText.CalcChangedListener cashWatcher2 = new AtmCurrencyEditText.CalcChangedListener(){
        @Override
        public void afterTextChanged(Editable edt) {
        	if(amountEditText2.hasFocus()){
				// Mirror of cashWatcher: amount2 / rate2 * rate1 goes into the first field.
				Double c1Amount = updateCurrency(cmap.getCurrency(currencyText.getText().toString()),
						cmap.getCurrency(currencyText2.getText().toString()),
						amountEditText2.getValue());
				amountEditText.setValue(c1Amount);
        	}
        }
    };

    /**
     * AsyncTask that downloads and parses the current currency rates
     */
    private class CurrencyRatesDownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Parsed code and rate pairs, collected across the whole feed and handed to the new
         * CurrencyMap.
         */
        List<String[]> valueList = new ArrayList<String[]>();
        String date = null;
        DialogFragment df = null;
        /**
         * True once a dated Cube was seen; cleared again by cancellation or a non-connection
         * error.
         */
        boolean isUpdated = false;

        /**
         * This form takes no progress dialog, and the Context argument is not stored.
         */
        public CurrencyRatesDownloadTask (Context c){
        }

        public CurrencyRatesDownloadTask (Context c, DialogFragment dialogfrag){
            df = dialogfrag;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // commitAllowingStateLoss lets the dialog be added even if the activity state has
            // already been saved.
            if (df != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(df, "progress").commitAllowingStateLoss();
            }
        }

        @Override
        protected String doInBackground(String... locations) {

            // Each URL is handled in turn with its own client; the callers in this class pass one.
            for(String url : locations){
                if (!isCancelled()){
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    try {
                    	// Without a data connection, the ConnectException thrown below leads to
                    	// the same handling as a failed connect.
                    	if(AndroidUtils.isDataConnectionAvailable(getApplicationContext())) {
							HttpResponse httpResponse = httpClient.execute(httpGet);
							InputStream inputStream = httpResponse.getEntity().getContent();
							BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));

							XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();

							xpp.setInput(buffer);
							int eventType = xpp.getEventType();
							while (eventType != XmlPullParser.END_DOCUMENT) {
								if(!isCancelled()) {
									switch (eventType) {
										// skip START_DOCUMENT and END_TAGS cases
										case XmlPullParser.START_TAG:
											// A fresh array for each element, so list entries
											// never share storage.
											String values[] = new String[2];
											String tag = null;
											tag = xpp.getName();
											// Attributes are taken by position: attribute 0 as the
											// code and attribute 1 as the rate.
											if (tag.equalsIgnoreCase("cube") && xpp.getAttributeCount() == 2) {
												String currency = xpp.getAttributeValue(0);
												String rate = xpp.getAttributeValue(1);
												values[0] = currency;
												values[1] = rate;
												valueList.add(values);

												// a cube with a single attribute carries the date
											} else if (tag.equalsIgnoreCase("cube") && xpp.getAttributeCount() == 1) {
												date = xpp.getAttributeValue(0);
												// Seeing this date is what lets the finally block
												// rebuild and save the map.
												isUpdated = true;
											}
											break;
									}
									eventType = xpp.next();
								} else {
									// Cancelled mid-parse: warning 3 is recorded and isUpdated is
									// cleared so finally leaves cmap alone. This break leaves the
									// while loop, not the switch.
									warningDisplay = 3;
									isUpdated = false;
									break;
								}
							}
						} else {
							throw new ConnectException("No connectivity");
						}

                    } catch (ConnectException ce) {
						// Connection failure: 1 keeps the screen on the old rates, while 2 leads
						// to a non-cancelable dialog that closes the activity.
						if (hasOldRates) {
							warningDisplay = 1;
						} else {
							warningDisplay = 2;
						}

                    } catch (Exception e) {
						// Any other failure, parse errors included, gives 3 when old rates exist
						// and 2 otherwise.
						warningDisplay = hasOldRates ? 3 : 2;
						isUpdated = false;
                    } finally {
                    	// Runs after errors and cancellation too. The map is rebuilt and saved
                    	// only when a dated Cube was seen and the feed was read without error or
                    	// cancellation, so a failed download leaves the previous cmap in place.
                    	if (isUpdated) {
                            cmap = new CurrencyMap(valueList, date);
                            currencyArray = cmap.getRatesByCountry();
                            isUpdated = true;
                            // Save rates for later retrieval
                            CurrencyRatesUtil.saveRates(getApplicationContext(), cmap.toStringArray(), date);

                    	}
                    	// retrieve rates
                    	rates = CurrencyRatesUtil.retrieveRates(getApplicationContext());
                    	// Each loop iteration creates its own client, so its connection manager is
                    	// shut down per attempt.
                    	httpClient.getConnectionManager().shutdown();
                    }
                } else {
					// A task cancelled before an attempt records warning 3 for that URL.
					warningDisplay = 3;
                }
            }
            // Subtask needs to return a String
            return null;
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // The progress dialog is dismissed before any error dialog is added.
            if (df != null) {
                df.dismissAllowingStateLoss();
            }
            Bundle args = new Bundle();
            // Dialog connection error messages
            // Set up the view with the freshly loaded rates
            if (warningDisplay == -1) {
                // The view is set up here only when no warning was recorded; any other code leaves
                // the view as it is.
                setUpView();
            }
            if (warningDisplay == 1) {
                // Connection issue
                args.putString("dialog_fragment_title",
                        getString(R.string.tools_currency_converter_connection_issue_title));
                args.putString("dialog_fragment_message",
                        getString(R.string.tools_currency_converter_connection_issue_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                        getApplicationContext(),
                        OkDialogFragment.class.getName(),
                        args);
                getSupportFragmentManager().beginTransaction()
                        .add(dialog, "Network Connection Error").commitAllowingStateLoss();
            } else if (warningDisplay == 2) {
                // Connection issue, no rates available
                args.putString("dialog_fragment_title",
                        getString(R.string.tools_currency_converter_connection_issue_title));
                args.putString("dialog_fragment_message",
                        getString(R.string.tools_currency_converter_connection_issue_text));
                DialogFragment dialog = (DialogFragment) Fragment.instantiate(
                        getApplicationContext(),
                        OkDialogFragment.class.getName(),
                        args);
                // Not cancelable, so the user must press the button; dismissed() then finishes the
                // activity, because the code is 2.
                dialog.setCancelable(false);
                getSupportFragmentManager().beginTransaction()
                        .add(dialog, "Network Connection Error").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Callback when dialog is dismissed
     */
    @Override
    public void dismissed() {
        // Only the no-rates case closes the screen; the other dialogs simply go away.
        if (warningDisplay == 2) {
            finish();
        }
    }

    /*
     * Saving entries on textboxes onStop
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // Both sides' codes, amounts and symbols are stored so the next launch restores them in
        // LoadSavedRates.onPreExecute. Amounts are stored as the text of their Double value.
        currenciesToSave[0][0] = currencyText.getText().toString();
        currenciesToSave[1][0] = currencyText2.getText().toString();
        currenciesToSave[0][1] = "" + amountEditText.getValue();
        currenciesToSave[1][1] = "" + amountEditText2.getValue();
        currenciesToSave[0][2] = currencySymbol.getText().toString();
        currenciesToSave[1][2] = currencySymbol2.getText().toString();
        SharedPreferencesUtil.saveCurrentCurrencies(getApplicationContext(), currenciesToSave);
    }

    /**
     * AsyncTask that loads saved currency rates
     */
    private class LoadSavedRates extends AsyncTask<String, Void, String> {
    	@Override
    	protected void onPreExecute() {
    		// Runs on the UI thread before the background read. An empty string means nothing was
    		// saved for that slot, and amounts are parsed back with Double.parseDouble.
    		if (!currenciesToSave[0][0].equals(""))
                currencyText.setText(currenciesToSave[0][0]);
    		if (!currenciesToSave[1][0].equals(""))
                currencyText2.setText(currenciesToSave[1][0]);
    		if (!currenciesToSave[0][1].equals(""))
    			amountEditText.setValue(Double.parseDouble(currenciesToSave[0][1]));
            if (!currenciesToSave[1][1].equals(""))
            	amountEditText2.setValue(Double.parseDouble(currenciesToSave[1][1]));
            if (!currenciesToSave[0][2].equals(""))
                currencySymbol.setText(currenciesToSave[0][2]);
            if (!currenciesToSave[1][2].equals(""))
                currencySymbol2.setText(currenciesToSave[1][2]);
    	}

        @Override
        protected String doInBackground(String... args) {

            // Read off the UI thread into the activity's shared rates and date fields.
            rates = CurrencyRatesUtil.retrieveRates(getApplicationContext());
            date = CurrencyRatesUtil.retrieveDate(getApplicationContext());

			// Saved rates count as present only when the array exists and its second-to-last entry
			// is non-null.
			if (rates != null && rates[rates.length - 2] != null) {
				hasOldRates = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (hasOldRates) {
                // Old rates become the live map at once, so the user can convert while the refresh
                // runs without a progress dialog.
                cmap = CurrencyRatesUtil.retrieveMap(getApplicationContext(), rates, date);
                currencyArray = cmap.getRatesByCountry();
                setUpView();

                // Load new rates in background
                readWebpage();

            } else {
                // Make loading bar
                Bundle args = new Bundle();
                // With no saved rates nothing can be converted until the download finishes, so a
                // progress dialog covers it.
                args.putString("dialog_fragment_message", "Loading Currency Rates");
                DialogFragment df = (DialogFragment) Fragment.instantiate(getApplicationContext(),
                        NfcuProgressDialogFragment.class.getName(),
                        args);

                // Load webpage in background
                readWebpage(df);
            }
        }
    }
}
