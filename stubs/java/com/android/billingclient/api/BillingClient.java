/*
 * Stand-in for the Google Play Billing client (the billing library is not served here). It
 * answers that nothing is bought: a purchase query reports no owned product. Only a test's own
 * call, addOwnedProductForTest, makes a product owned, and only for the application it is given
 * (a new application, as in the next test, owns nothing again). Answers come on the main thread.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface ConnectionListener { void onConnected(); }

    public interface PurchasesListener { void onPurchases(List<String> ownedProductIds); }

    private static Context testOwnerContext;
    private static final List<String> testOwnedProductIds = new ArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** For tests only: makes productId owned for the application of the given context. */
    public static synchronized void addOwnedProductForTest(Context context, String productId) {
        Context appContext = context.getApplicationContext();
        if (testOwnerContext != appContext) {
            testOwnedProductIds.clear();
            testOwnerContext = appContext;
        }
        testOwnedProductIds.add(productId);
    }

    private static synchronized List<String> ownedProductIds(Context appContext) {
        List<String> owned = new ArrayList<>();
        if (testOwnerContext == appContext) {
            owned.addAll(testOwnedProductIds);
        }
        return owned;
    }

    public void startConnection(ConnectionListener listener) {
        handler.post(listener::onConnected);
    }

    public void queryPurchases(PurchasesListener listener) {
        List<String> owned = ownedProductIds(context);
        handler.post(() -> listener.onPurchases(owned));
    }
}
