/*
 * Tests the shop dialog a figu opens when the hint or answer costs more than the credits left,
 * both with no billing store and with a test store given to IabHelper. shortOfCredits leaves 40
 * credits and returns A01's intent, so each test launches the figu after setting its store.
 */
package it.belvolin.figuquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import it.belvolin.figuquiz.utils.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void noStore() {
        // Both are static and outlive a test, so each test starts with no store.
        IabHelper.setTestStore(null);
        FiguActivity.ITEM_SKU = null;
    }

    // The gallery's intent for figu A01 (hint 50, answer 200), with 40 credits
    static Intent shortOfCredits() throws Exception {
        App.start();
        App.exec("UPDATE DATI SET VALUEDEC=40 WHERE CAMPO='CREDI'");
        Activity gallery = App.start();
        App.click(gallery, R.id.imageButton01);
        return shadowOf(gallery).getNextStartedActivity();
    }

    static Dialog shop(Activity figu, int button) {
        App.click(figu, button);
        Dialog shop = ShadowDialog.getLatestDialog();
        assertEquals("Non hai crediti sufficienti...", shadowOf(shop).getTitle());
        return shop;
    }

    static void buy(Dialog shop, int pack) {
        shop.findViewById(pack).performClick();
        App.idle();
        assertFalse(shop.isShowing());
    }

    @Test
    public void theShopOpensWhenCreditsAreShortAndWithNoStoreAPackAddsNothing() throws Exception {
        Activity figu = App.launch(shortOfCredits());
        // 40 is short of both the hint (50) and the answer (200), so both buttons open the shop.
        shop(figu, R.id.butsugg).dismiss();
        Dialog shop = shop(figu, R.id.butrisp);
        assertEquals("10.000 crediti", ((Button) shop.findViewById(R.id.prezzo10)).getText().toString());
        buy(shop, R.id.prezzo10);
        // With no store, a pack adds nothing and buys nothing: credits stay 40, and A01 gets no
        // hint or guess.
        assertEquals(40, App.dati("CREDI"));
        assertEquals("40", App.text(figu, R.id.numCrediti));
        assertEquals("N", App.calciatore("ACQSUGG", "A01"));
        assertEquals("N", App.calciatore("IND", "A01"));
    }

    @Test
    public void aPayingStoreShowsPricesAndAPaidPackAddsItsCredits() throws Exception {
        int[] packs = {R.id.prezzo10, R.id.prezzo30, R.id.prezzo100, R.id.prezzo270, R.id.prezzo1000};
        String[] thousands = {"10", "30", "100", "270", "1000"};
        Map<String, String> prices = new HashMap<String, String>();
        // Each pack's SKU is the package name and its credits, e.g. it.belvolin.figuquiz.30000c,
        // priced 30 EUR.
        for (String pack : thousands) prices.put("it.belvolin.figuquiz." + pack + "000c", pack + " EUR");
        IabHelper.setTestStore(prices);
        Intent intent = shortOfCredits();
        App.build(intent).destroy();
        Activity figu = App.launch(intent);

        Dialog shop = shop(figu, R.id.butrisp);
        for (int i = 0; i < packs.length; i++) {
            assertEquals(thousands[i] + " EUR", ((Button) shop.findViewById(packs[i])).getText().toString());
        }
        buy(shop, R.id.prezzo30);
        // The 30 pack adds 30000 to the 40 left, giving 30040, which is saved and shown.
        assertEquals(30040, App.dati("CREDI"));
        assertEquals("30040", App.text(figu, R.id.numCrediti));

        // Now 50 is affordable, so the hint dialog opens instead of the shop: 30040 - 50 = 29990.
        App.click(figu, R.id.butsugg);
        assertEquals("Suggerimento...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(29990, App.dati("CREDI"));
    }
}
