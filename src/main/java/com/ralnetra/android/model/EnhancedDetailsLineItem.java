/*
 * Plain holder for three string values of a details line item.
 */
package com.ralnetra.android.model;

public class EnhancedDetailsLineItem {
    public String valueOne;
    public String valueTwo;
    public String valueThree;
}
