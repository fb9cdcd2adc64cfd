package com.solsavel.cw.crossword;

import unnamed.AppPreferences;
import unnamed.BillingHelper;

/**
 * Checks the purchases at start: the remove-ads answer is stored, then onIapCheckDone runs.
 */
public class IAPActivity extends CrosswordParentActivity {

    public BillingHelper billingHelper = null;

    public BillingHelper.Listener billingListener = removeAdsOwned -> {
        AppPreferences.getInstance(this).setRemoveAdsBought(removeAdsOwned);
        onIapCheckDone();
    };

    public void initIap() {
        billingHelper = new BillingHelper(this, billingListener);
    }

    public void onIapCheckDone() {
    }
}
