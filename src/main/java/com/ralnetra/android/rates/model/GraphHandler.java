/*
 * Builds the data series and plot options for a rate-history line graph and hands them to
 * JavaScript running in a WebView. Page script calls loadGraph through the JavaScript interface.
 * It joins one series (points from getRawDataJSON plus line, point and color settings) with an
 * options object from the axis, series and grid builders, then posts a GotGraph call carrying
 * both. getRawDataJSON and getXAxisOptions each sort product.history in place by effective date,
 * so data point i and x tick i describe the same entry. getYAxisOptions reads the list in any
 * order, since it only needs the minimum and maximum.
 */
package com.ralnetra.android.rates.model;

import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralnetra.android.rates.rest.Product;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler supporting JavaScript and Android code interoperability, used for
 * drawing a graph of rate history data in a WebView.
 */
public class GraphHandler {
    private WebView mAppView;
    private Product product;
    /**
     * Formats y-axis tick labels in the default locale with at most three fraction digits, so
     * 3.14159 becomes "3.142" and 2.5 stays "2.5".
     */
    private final NumberFormat nf;
    private final String lineColor = "rgb(43, 133, 209)";
    private final String gridColor = "rgb(0, 0, 0)";
    private final String tickColor = "rgb(180, 180, 180)";
    
    /**
     * Represents a handler for allowing Javascript code to call into Java code that is registered
     * as a webView client interface
     * @param appView
     * @param product
     */
    public GraphHandler(WebView appView, Product product) {
        mAppView = appView;
        this.product = product;
        this.nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(3);
    }

    /**
     * Returns the graph title
     */
    @JavascriptInterface
    public String getGraphTitle() {
        // Returns a fixed string; the product is not consulted.
        Log.d("GraphHandler", "get title");
        return "some title";
    }

    /**
     * Loads the rates from the Product object
     */
    @JavascriptInterface
    public void loadGraph() {
        Log.d("GraphHandler", "load graph");
        final JSONArray arr = new JSONArray();
        final JSONObject options = new JSONObject();
        JSONObject result = new JSONObject();
        // A JSONException here is only logged, so arr and options may be partly filled and are
        // still sent to the page.
        try {
            
            result.put("data", getRawDataJSON());
            result.put("lines", getLineOptionsJSON());
            result.put("points", getShowPointsJSON());
            result.put("color", lineColor);
            
            arr.put(result);
            
            options.put("yaxis", getYAxisOptions());
            options.put("series", getSeriesOptions());
            options.put("xaxis", getXAxisOptions());
            options.put("grid", getGridOptionsJSON());

        } catch(JSONException e) {
            Log.e("GraphHandler", "Exception generating JSON data structure for rates graph");
        }
        
        Log.d("GraphHandler", "JSON result: " + arr.toString() + "," + options.toString());
        // Methods marked as JavaScript interfaces are called off the UI thread, and WebView calls
        // belong on its own thread, so loadUrl is posted there.
        mAppView.post(new Runnable() {
            public void run() {
                // Loading a javascript: URL evaluates GotGraph(series, options) in the page, with
                // both arguments written as JSON literals.
                mAppView.loadUrl("javascript:GotGraph(" + arr.toString() + "," + options.toString() + ")");
            }
        });
    }

    JSONObject getYAxisOptions() throws JSONException {
        JSONObject yopts = new JSONObject();
        // Minimum and maximum both start from the first entry, so history must be non-empty; an
        // empty list throws IndexOutOfBoundsException, which the JSONException catch in loadGraph
        // does not handle.
        float lowestRate = Float.parseFloat(product.history.get(0).rate);
        float highestRate = Float.parseFloat(product.history.get(0).rate);
        Iterator<Product.History> iterator = product.history.iterator();
        JSONArray ticksArray = new JSONArray();
        while(iterator.hasNext()) {
            Product.History hi = iterator.next();
            float rate = Float.parseFloat(hi.rate);
            if(rate < lowestRate) {
                lowestRate = rate;
            }
            if(rate > highestRate) {
                highestRate = rate;
            }
        }
        // Three ticks are produced: lowest, midpoint and highest. For rates from 2.0 to 3.0 they
        // sit at 2, 2.5 and 3 and are labelled "2%", "2.5%" and "3%".
        float middleRate = lowestRate + ((highestRate - lowestRate)/2);
        
        JSONArray point = new JSONArray();
        point.put(lowestRate);
        point.put(nf.format(lowestRate) + "%");
        ticksArray.put(point);

        JSONArray point1 = new JSONArray();
        point1.put(middleRate);
        point1.put(nf.format(middleRate) + "%");
        ticksArray.put(point1);

        JSONArray point2 = new JSONArray();
        point2.put(highestRate);
        point2.put(nf.format(highestRate) + "%");
        ticksArray.put(point2);

        yopts.put("ticks", ticksArray);
        yopts.put("autoscaleMargin", Float.valueOf(.2f));
        yopts.put("color", gridColor);
        yopts.put("tickColor", gridColor);
        return yopts;
    }


    JSONObject getXAxisOptions() throws JSONException {
        JSONObject ticks = new JSONObject();
        JSONArray ticksArray = new JSONArray();

        // Must be sorted, ticks are indexed by position
        RateDateComparator comp = new RateDateComparator();
        // The sort reorders the Product's own list, which the data series also depends on.
        Collections.sort(product.history, comp);

        Iterator<Product.History> historyItemIterator = product.history.iterator();
        int i = 0;
        while(historyItemIterator.hasNext()) {
            Product.History hi = historyItemIterator.next();
            Date date = product.getDate(hi.effectiveDate);
            JSONArray point = new JSONArray();
            // X values are positions 0 to n-1, not times, so entries are spaced evenly however far
            // apart their dates are; an entry dated March 5 is labelled "3/5".
            point.put(i);
            point.put(DateFormat.format("M/d", date));
            ticksArray.put(point);
            i++;
        }
        ticks.put("ticks", ticksArray);
        ticks.put("color", gridColor);
        ticks.put("tickColor", gridColor);
        return ticks;
    }

    JSONObject getSeriesOptions() throws JSONException {

        // Show filled lines
        JSONObject lines = new JSONObject();
        lines.put("lines", new JSONObject().put("fill", true));
        return lines;
    }

    JSONObject getShowPointsJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("show", false);
        return json;
    }
    
    JSONObject getLineOptionsJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("show", true);
        json.put("fill", true);
        return json;
    }

    JSONObject getGridOptionsJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("show", true);
        json.put("color", gridColor);
        json.put("tickColor", tickColor);
        json.put("borderColor", gridColor);
        return json;
    }
    
    JSONArray getRawDataJSON() throws JSONException, NullPointerException {

        RateDateComparator comp = new RateDateComparator();
        JSONArray jArray;
        // A null or empty history yields an empty series instead of an exception.
        if(product.history == null || product.history.size() == 0) {
            jArray = new JSONArray(); 
        } else {
            Collections.sort(product.history, comp);
                   
            Iterator<Product.History> historyItemIterator = product.history.iterator();
            int i = 0;
            jArray = new JSONArray();
            while(historyItemIterator.hasNext()) {
                Product.History hi = historyItemIterator.next();
                JSONArray currentPoint = new JSONArray();
                currentPoint.put(i);
                // The rate string is parsed here, so text that is not a number throws
                // NumberFormatException out of loadGraph.
                currentPoint.put(Float.valueOf(hi.rate));
                Log.d("GraphHandler", "rate: " + hi.rate);
                jArray.put(currentPoint);
                i++;
            }
        }
        return jArray;
    }
    
    private class RateDateComparator implements Comparator<Product.History> {

        @Override
        public int compare(Product.History hi1, Product.History hi2) {
            // Entries are ordered ascending by the Date that product.getDate derives from
            // effectiveDate; Collections.sort is stable, so entries with equal dates keep their
            // relative order.
            Date d1 = product.getDate(hi1.effectiveDate);
            Date d2 = product.getDate(hi2.effectiveDate);
            return d1.compareTo(d2);
        }
    }
}
