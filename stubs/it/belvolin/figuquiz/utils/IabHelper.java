// Stand-in for the Google Play in-app billing helper, which can't be had here: only the members that
// FiguActivity calls. By default there is no store: setup, price queries and purchases fail (unpaid).
// Only a test's own call to setTestStore gives a store that lists prices and takes payment.
// Callbacks arrive after the call returns, on the main thread, as a store's do.
package it.belvolin.figuquiz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // Prices by SKU of the store in use; null: no store
    private static Map<String, String> store = null;
    // Purchases paid and not yet consumed
    private static final List<String> owned = new ArrayList<String>();

    private static final IabResult OK = new IabResult(0, "OK");
    private static final IabResult UNAVAILABLE = new IabResult(3, "Billing service unavailable");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public static void setTestStore(Map<String, String> prices) {
        store = prices;
        owned.clear();
    }

    /**
     * Context and key are ignored, unlike the real helper, which keeps them and checks purchase
     * signatures with the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    private void post(Runnable callback) {
        handler.post(() -> {
            if (!disposed) callback.run();
        });
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(store == null ? UNAVAILABLE : OK));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inventory = store == null ? null
                : new Inventory(querySkuDetails ? store : new HashMap<String, String>(), owned);
        post(() -> listener.onQueryInventoryFinished(inventory == null ? UNAVAILABLE : OK, inventory));
    }

    /**
     * Pays at once with no store screen; the real helper starts one for a result that reaches it
     * through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        boolean paid = store != null && store.containsKey(sku);
        if (paid) owned.add(sku);
        post(() -> listener.onIabPurchaseFinished(paid ? OK : UNAVAILABLE, paid ? new Purchase(sku) : null));
    }

    // The stand-in's purchases need no activity result: none is ever handled here
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = purchase != null && owned.remove(purchase.getSku());
        post(() -> listener.onConsumeFinished(purchase, consumed ? OK : new IabResult(8, "Item not owned")));
    }

    /**
     * Only silences pending callbacks; the real helper also unbinds the billing service.
     */
    public void dispose() {
        disposed = true;
    }
}
