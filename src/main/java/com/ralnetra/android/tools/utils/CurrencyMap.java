package com.ralnetra.android.tools.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * currencyRates holds every supported currency, keyed by code. currencyList holds only those that
 * received a rate, plus EUR, and shares the same objects with the map.
 */
public class CurrencyMap {
    /*
    *
    * Hashmap to store the known currencies,
    * key is currency code, value is a Currency object.
    */
    private final HashMap<String, Currency> currencyRates = new HashMap<String, Currency>();
    /**
     * Stays null unless a date string parses.
     */
    public Date lastUpdatedDate;                      // default date.

    List<Currency> currencyList;

    private Comparator<Currency> countryComparator = new Comparator<Currency>() {
        @Override
        public int compare(Currency cr1, Currency cr2) {
            // Sorts by country text. A null country would throw.
            return (cr1.currencyCountry).compareTo(cr2.currencyCountry);
        }
    };

    /**
     * A later call with the same code replaces the earlier entry.
     */
    private void updateCurrency(Currency mCurrency) {
        currencyRates.put(mCurrency.currencyCode, mCurrency);
    }

    public boolean hasCurrencyRate(String currencyCode) {
        return currencyRates.containsKey(currencyCode);
    }

    /**
     * Built from currencyList, so only rated currencies appear. They come in the list's current
     * order, which is country order after getRatesByCountry.
     */
    public String[] toStringArray() {
        String[] names = new String[currencyList.size()];

        for (int x = 0; x < names.length; x++) {
            names[x] = currencyList.get(x).toString();
        }

        return names;
    }

    /**
     * Used when building the instance of this object. Essentially a HashMap of all of
     * the currencies we care about, with values initialized as invalid.
     */
    public CurrencyMap() {
        // European Union
        updateCurrency(new Currency("EUR", "European Union", "Euro", "\u20AC"));
        // United States
        updateCurrency(new Currency("USD", "United States", "Dollar", "$"));
        // Japan
        updateCurrency(new Currency("JPY", "Japanese", "Yen", "\u00A5"));
        // Bulgaria
        updateCurrency(new Currency("BGN", "Bulgarian", "Leva", "\u043B\u0432"));
        // Czech Republic
        updateCurrency(new Currency("CZK", "Czech", "Koruna", "K\u010D"));
        // Denmark
        updateCurrency(new Currency("DKK", "Danish", "Krone", "kr"));
        // United Kingdom
        updateCurrency(new Currency("GBP", "British", "Pound", "\u00A3"));
        // Hungary
        updateCurrency(new Currency("HUF", "Hungarian", "Forint", "Ft"));
        updateCurrency(new Currency("LTL", "Lithuanian", "Litas", "Lt"));
        updateCurrency(new Currency("PLN", "Polish", "Zloty", "z\u0142"));
        updateCurrency(new Currency("RON", "Romanian", "Leu", "lei"));
        updateCurrency(new Currency("SEK", "Swedish", "Krona", "kr"));
        updateCurrency(new Currency("CHF", "Swiss", "Franc", "CHF"));
        updateCurrency(new Currency("NOK", "Norwegian", "Krone", "kr"));
        updateCurrency(new Currency("HRK", "Croatian", "Kuna", "kn"));
        updateCurrency(new Currency("RUB", "Russian", "Ruble", "руб"));
        updateCurrency(new Currency("TRY", "Turkish", "Lira", "TL"));
        updateCurrency(new Currency("AUD", "Australian", "Dollar", "$"));
        updateCurrency(new Currency("BRL", "Brazilian", "Real", "R$"));
        updateCurrency(new Currency("CAD", "Canadian", "Dollar", "$"));
        updateCurrency(new Currency("CNY", "Chinese", "Yuan", "\u00A5"));
        updateCurrency(new Currency("HKD", "Hong Kong", "Dollar", "$"));
        updateCurrency(new Currency("IDR", "Indonesian", "Rupiah", "Rp"));
        updateCurrency(new Currency("ILS", "Israeli", "Shekel", "NIS"));
        updateCurrency(new Currency("INR", "Indian", "Rupee", "\u20A8"));
        updateCurrency(new Currency("KRW", "South Korean", "Won", "￦"));
        updateCurrency(new Currency("MXN", "Mexican", "Pesos", "$"));
        updateCurrency(new Currency("MYR", "Malaysian", "Ringgit", "RM"));
        updateCurrency(new Currency("NZD", "New Zealand", "Dollar", "$"));
        updateCurrency(new Currency("PHP", "Philippines", "Pesos", "Php"));
        updateCurrency(new Currency("SGD", "Singapore", "Dollars", "$"));
        updateCurrency(new Currency("THB", "Thailand", "Baht", "฿"));
        updateCurrency(new Currency("ZAR", "South African", "Rand", "R"));

        // The no-argument constructor leaves the list empty, so nothing has a rate yet.
        this.lastUpdatedDate = null;
        currencyList = new ArrayList<Currency>();
    }

    /**
     * CurrencyMap splits up the strings and save them in a hash map for later retrieval
     * by the convert currency function.
     *
     * @param valueList      the list of all rates to convert from the feed.
     * @param lastUpdateDate date the feed was last updated.
     */
    public CurrencyMap(List<String[]> valueList, String lastUpdateDate) {
        // Must run first so the supported currencies exist before rates are applied.
        this();
        // creates the currency map and takes the currency codes from the feed

        for (int i = 0; i < valueList.size(); i++) {
            String[] values = valueList.get(i);

            // values[0] is the code and values[1] the rate. Unknown codes are skipped without
            // reading values[1]. A code listed twice adds the same object twice, and both entries
            // show the last rate.
            if (this.hasCurrencyRate(values[0])) {
                // grab the currency from the list
                Currency c = this.getCurrency(values[0]);
                c.setRate(values[1]);
                // add the currency to the currency list
                currencyList.add(c);
            }
        }
        // EUR is always added with rate 1.00, so the feed's rates are taken relative to EUR.
        this.currencyList.add(this.getCurrency("EUR").setRate("1.00"));
        // Create a Date object of lastUpdatedDate and set it as the last updated rates value
        DateFormat df = null;

        // Tries yyyy-MM-dd first, then the Date.toString layout. A null or unparseable string is
        // caught and leaves lastUpdatedDate null.
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            this.lastUpdatedDate = df.parse(lastUpdateDate);
        } catch (Exception e) {
            // Try a second format, as produced by Date.toString()
            try {
                df = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
                this.lastUpdatedDate = df.parse(lastUpdateDate);
            } catch (Exception e2) {
                // Either feed broke, or invalid date format
            }
        }
    }

    /**
     * Returns null for a code that is not supported.
     */
    public Currency getCurrency(String mCurrency) {
        return this.currencyRates.get(mCurrency);
    }

    /**
     * Sort the currency array by country and return the array.
     *
     * @return the sorted array of currencies.
     */
    public Currency[] getRatesByCountry() {
        // Sorts currencyList in place, which also changes the order used by toStringArray.
        Collections.sort(currencyList, countryComparator);
        Currency[] mRates = currencyList.toArray(new Currency[currencyList.size()]);
        return mRates;
    }
}
