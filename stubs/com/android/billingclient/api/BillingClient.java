/* Stand-in for Google Play Billing Library 2.x (com.android.billingclient.api), which cannot be had here. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Behaves like the store with one account (static, shared by all clients). Answers come on the
 * main looper. A billing flow ends as cancelled by the user unless a test called
 * setNextPurchaseApproved(true) before it; then the store sells the product: the purchase is
 * owned (returned by queryPurchases) until consumed and stays in the purchase history. A purchase
 * is signed with Base64(SHA-256(its JSON)).
 */
public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The account's purchases, oldest first. */
    private static final List<Bought> BOUGHT = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static boolean nextPurchaseApproved;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The Context is ignored in this stub; the real library binds to the Play Store service
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next billing flow (only that one) ends paid instead of cancelled. */
    public static synchronized void setNextPurchaseApproved(boolean approved) {
        nextPurchaseApproved = approved;
    }

    /**
     * Setup always reports OK on the main looper in this stub, with no store service to connect to
     * or lose.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Every feature is reported as supported in this stub, unlike the real client, which asks the
     * store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    /**
     * No purchase screen is shown in this stub: the result comes back through the listener after a
     * post, and the flow is cancelled unless setNextPurchaseApproved(true) was called first.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        synchronized (BillingClient.class) {
            Bought bought = nextPurchaseApproved ? new Bought(params.getSkuDetails()) : null;
            nextPurchaseApproved = false;
            if (bought != null) {
                BOUGHT.add(bought);
            }
            purchase = bought == null ? null : bought.purchase();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Bought b : BOUGHT) {
                if (!b.consumed && b.type.equals(skuType)) {
                    list.add(b.purchase());
                }
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Bought b : BOUGHT) {
                if (b.type.equals(skuType)) {
                    String json = b.json.toString();
                    list.add(new PurchaseHistoryRecord(json, sign(json)));
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final int code = settle(token, params.getDeveloperPayload(), true);
        post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(new BillingResult(code, ""), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final int code = settle(params.getPurchaseToken(), params.getDeveloperPayload(), false);
        post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
            }
        });
    }

    /** Consumes or acknowledges the owned purchase with this token, recording the payload. */
    private static synchronized int settle(String token, String developerPayload, boolean consume) {
        for (Bought b : BOUGHT) {
            if (!b.consumed && b.json.optString("purchaseToken").equals(token)) {
                try {
                    b.json.put("acknowledged", true).put("developerPayload", developerPayload == null ? "" : developerPayload);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                b.consumed = consume;
                return BillingResponseCode.OK;
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * The real library signs purchase data with the app's Play key; this stub's SHA-256 hash
     * cannot pass a check against that key.
     */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One purchase of the account. */
    private static class Bought {
        final String type;
        final JSONObject json = new JSONObject();
        boolean consumed;

        Bought(SkuDetails skuDetails) {
            type = skuDetails.getType();
            try {
                json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                        RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)))
                        .put("productId", skuDetails.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("acknowledged", false)
                        .put("developerPayload", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        Purchase purchase() {
            String text = json.toString();
            try {
                return new Purchase(text, sign(text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the real 2.x builder requires this call, together with a
         * listener, before build().
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
