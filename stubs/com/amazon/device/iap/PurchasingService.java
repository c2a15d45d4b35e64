// Stand-in for the Amazon In-App Purchasing SDK's com.amazon.device.iap.PurchasingService (not in
// a public registry). Billing is not rebuilt: there is no Amazon account and nothing is for sale,
// so every product is unavailable, every purchase answers "not purchased" and no item is owned.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PurchasingService {
    /**
     * Fixed at true here; in the SDK it reflects the app's runtime environment.
     */
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, though the SDK uses it to reach the Amazon Appstore.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getUserData() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(null);
            }
        });
    }

    public static void getProductData(final Set<String> skus) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new HashSet<String>(), new HashSet<>(skus));
            }
        });
    }

    public static void purchase(final String sku) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(sku, false);
            }
        });
    }

    /** The owned items, each answered as a purchase response: there are none. */
    public static void getPurchaseUpdates(boolean reset) {
    }

    private static void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }
}
