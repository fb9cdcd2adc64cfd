package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.wordgames.crossword.crossword100.game.R;

/**
 * Checks the purchases as soon as it is created: connects to billing, queries the owned products
 * and tells the listener, on the main thread, whether remove-ads is among them.
 */
public class BillingHelper {

    public interface Listener { void onPurchasesChecked(boolean removeAdsOwned); }

    public BillingHelper(Activity activity, Listener listener) {
        String removeAdsProductId = activity.getString(R.string.remove_ads_product_id);
        BillingClient billingClient = new BillingClient(activity);
        billingClient.startConnection(() -> billingClient.queryPurchases(
                ownedProductIds -> listener.onPurchasesChecked(ownedProductIds.contains(removeAdsProductId))));
    }
}
