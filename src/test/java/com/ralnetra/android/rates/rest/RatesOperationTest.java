/*
 * Checks how Data turns products into the rate lists that the rates tabs show, and that a Response
 * keeps its content across a Parcel round trip. Each test builds its fixtures through data,
 * product and rate, which set only the fields the assertions read. product names every product
 * "name " plus its id, so a test can tell that the product's own name was carried onto a rate. No
 * state is shared between tests, and the Robolectric runner supplies a working Parcel.
 */
package com.ralnetra.android.rates.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ralnetra.android.common.rest.Operation.ResponsePayload;
import com.ralnetra.android.rates.rest.Product.RateInfo;
import com.ralnetra.android.rates.rest.Product.TypeType;
import com.ralnetra.android.rates.rest.RatesOperation.Response;
import com.ralnetra.android.rates.rest.RatesOperation.Response.Payload.Data;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lists the rates tabs build from the products, and the reply's parcel layout.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesOperationTest {

    @Test
    public void featuredTabShowsHeadlineRatesOfFeaturedProductsLinkedToTheirProduct() {
        // Only products that are featured and have a headline rate qualify. car and card do; plain
        // is not featured, and noRate is featured but has no rate.
        Product car = product("P1", "Loans", TypeType.AUTOL, true, rate("r1"));
        Product plain = product("P2", "Loans", TypeType.MORTG, false, rate("r2"));
        Product noRate = product("P3", "Savings", TypeType.SAV, true, null);
        Product card = product("P4", "Cards", TypeType.CCARD, true, rate("r4"));

        List<RateInfo> featured = data(car, plain, noRate, card).getFeaturedRates();

        // The result keeps product order, car before card, and holds each product's headline
        // RateInfo rather than its term rates.
        assertEquals(Arrays.asList(car.rateInfo, card.rateInfo), featured);
        // RateDetailActivity finds the product again by productId; the rows show name and type.
        assertEquals("P4", featured.get(1).productId);
        assertEquals("name P4", featured.get(1).productName);
        assertEquals(TypeType.CCARD, featured.get(1).productType);
    }

    @Test
    public void groupTabsListDistinctGroupsThenTermRatesOfOneGroup() {
        RateInfo term1 = rate("t1");
        RateInfo term2 = rate("t2");
        // A product with term rates contributes those, t1 and t2, and not its headline rate.
        Product terms = product("P1", "Loans", TypeType.AUTOL, false, rate("headline"));
        terms.rateInfoAll = new RateInfo[] { term1, term2 };
        Product headlineOnly = product("P2", "Loans", TypeType.EQUITY, false, rate("h2"));
        // An empty term array counts as none, so headlineOnly falls back to its headline rate h2.
        headlineOnly.rateInfoAll = new RateInfo[0];
        Product savings = product("P3", "Savings", TypeType.SAV, false, rate("s"));
        // A product with a null group belongs to no group, so it is not listed as a tab.
        Product ungrouped = product("P4", null, TypeType.CHK, false, rate("u"));
        Data data = data(terms, savings, headlineOnly, ungrouped);

        // Loans appears on two products but is listed once, in first-seen order, before Savings.
        assertEquals(Arrays.asList("Loans", "Savings"), data.getProductGroups());

        List<RateInfo> loans = data.getGroupRates("Loans");
        // Savings and the ungrouped product are left out; terms comes before headlineOnly because
        // that is their order in the products array.
        assertEquals(Arrays.asList(term1, term2, headlineOnly.rateInfo), loans);
        // term2 is a term rate and is still tagged with the id of the product it came from.
        assertEquals("P1", loans.get(1).productId);
        assertEquals(TypeType.EQUITY, loans.get(2).productType);
    }

    @Test
    public void parcelRoundTripKeepsStatusErrorsAndProducts() {
        Response response = new Response();
        response.productInfo.status = ResponsePayload.Status.FAILED;
        ResponsePayload.Error error = new ResponsePayload.Error();
        error.errorCode = "RT01";
        error.errorMsg = "Rates unavailable";
        response.productInfo.errors = new ResponsePayload.Error[] { error };
        Product loan = product("P1", "Loans", TypeType.AUTOL, true, rate("r1"));
        loan.rateInfoAll = new RateInfo[] { rate("t1"), rate("t2") };
        response.productInfo.data = data(loan, product("P2", "Savings", TypeType.SAV, false, rate("r2")));

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class ahead of the fields, which is why readParcelable needs
        // a class loader that can find Response.
        parcel.writeParcelable(response, 0);
        // Rewinding is required: after writing, the position sits at the end, and a read from
        // there would find no data.
        parcel.setDataPosition(0);
        Response copy = parcel.readParcelable(Response.class.getClassLoader());
        // The parcel is recycled only after the copy has been fully read out of it.
        parcel.recycle();

        // Enum constants read back from a parcel resolve to the same instance, so identity holds.
        assertSame(ResponsePayload.Status.FAILED, copy.productInfo.status);
        assertEquals("RT01", copy.productInfo.errors[0].errorCode);
        assertEquals("Rates unavailable", copy.productInfo.errors[0].errorMsg);
        Product[] products = copy.productInfo.data.products;
        assertEquals(2, products.length);
        assertEquals("P1", products[0].productId);
        assertEquals("Loans", products[0].group);
        assertTrue(products[0].featured);
        assertEquals("r1", products[0].rateInfo.rate);
        // Both the headline rate and the term array are written, so term rates survive alongside
        // rateInfo.
        assertEquals(2, products[0].rateInfoAll.length);
        assertEquals("t2", products[0].rateInfoAll[1].rate);
        assertEquals(TypeType.SAV, products[1].type);
    }

    /**
     * Stores the varargs array itself as products, so the products passed in are the very objects
     * Data works on.
     */
    private static Data data(Product... products) {
        Data data = new Data();
        data.products = products;
        return data;
    }

    /**
     * The id doubles as the name suffix: "P4" gives the name "name P4", which the featured test
     * expects on the returned rate.
     */
    private static Product product(String id, String group, TypeType type, boolean featured,
            RateInfo rateInfo) {
        Product product = new Product();
        product.productId = id;
        product.name = "name " + id;
        product.group = group;
        product.type = type;
        product.featured = featured;
        product.rateInfo = rateInfo;
        return product;
    }

    /**
     * Sets only the rate string, so any product id, name or type seen on a returned rate was
     * filled in by Data.
     */
    private static RateInfo rate(String rate) {
        RateInfo rateInfo = new RateInfo();
        rateInfo.rate = rate;
        return rateInfo;
    }
}
