/*
 * Wraps Google Play Billing for the game behind one lazily created instance: it connects a
 * BillingClient, caches product details per type, starts purchases, and then consumes one-time
 * products or acknowledges subscriptions as Play reports them. startConnection must run first,
 * because it stores the listeners that every later result goes to. Query calls made before the
 * connection is ready are queued and replayed once setup returns OK. A lost connection is retried
 * after 90 seconds. Purchase results flow from onPurchasesUpdated or the restore queries into
 * handlePurchase, which saves each order to SharedPreferences before calling the PurchaseListener.
 * The SKU lists filled by the detail queries decide how each purchase is finished, so those
 * queries must succeed before purchases are launched or handled.
 */
package com.brirator.googlepay.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.reflect.TypeToken;
import com.brirator.core.common.constant.PayStatusCode;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.common.util.SharedPreferencesUtils;
import com.brirator.core.common.util.http.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementing PurchasesUpdatedListener lets the constructor register this object with the
 * BillingClient, so every purchase flow's outcome arrives in onPurchasesUpdated.
 */
public class IabTool implements PurchasesUpdatedListener {//对google支付的封装类

    /**
     * Assigned once in the private constructor, and every billing request below goes through it.
     */
    private BillingClient billingClient;
    /**
     * 支付流程监听器
     */
    public PurchaseListener purchaseListener;
    /**
     * 内购商品列表刷新监听器
     */
    private QuerySkuDetailsListener querySkuDetailsListener;
    /**
     * 已缓存的google商品列表Map
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * 订阅列表
     */
    private List<String> subsSkus;
    /**
     * 单次购买列表
     */
    private List<String> inappSkus;
    /**
     * Set to true only when onBillingSetupFinished reports OK, and set back to false when setup
     * fails or the service disconnects. Each public method checks it to decide whether to act now,
     * queue the work, or report NOTCONNECT.
     */
    private boolean isConnected;
    /**
     * Holds Runnables added by the query and history methods while disconnected. Entries are never
     * removed after they run, so every later successful setup replays all of them again.
     */
    private List<Runnable> onConnectedTasks;
    /**
     * Holds the last order passed to launchBillingFlow. handlePurchase attaches its dev payload to
     * whichever purchase it processes next, including purchases restored by queryInappPurchases or
     * querySubsPurchases.
     */
    private PaymentInfo paymentInfo;
    /**
     * 上一次的消耗token(防止重复消耗)
     */
    private String lastConsumeToken;
    /**
     * 上一次的确认订阅token(防止重复确认)
     */
    private String lastSubToken;

    /**
     * Reached only through IabToolHolder. The client is bound to the game activity from
     * ContextUtil and reports to this object. enablePendingPurchases lets Play deliver purchases
     * that are not yet paid, and handlePurchase ignores those until they reach PURCHASED. Any
     * exception raised while building is printed and swallowed.
     */
    private IabTool() {
        try {
            billingClient = BillingClient.newBuilder(ContextUtil.getGameActivity())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            skuDetailsMap = new ArrayMap<>();
            onConnectedTasks = new ArrayList<>();
            subsSkus = new ArrayList<>();
            inappSkus = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 启动/重连google链接
     *
     * @param purchaseListener       支付流程监听
     * @param querySkuDetailsListener 内购商品列表刷新监听
     */
    public void startConnection(PurchaseListener purchaseListener, QuerySkuDetailsListener querySkuDetailsListener) {

        // The listeners are stored before connecting because the setup callbacks and any queued
        // tasks report through them, and the delayed reconnect passes this same pair back in.
        this.purchaseListener = purchaseListener;
        this.querySkuDetailsListener = querySkuDetailsListener;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result marks the client connected and drains the queue. Any other
                // code just leaves isConnected false, and nothing in this branch schedules a
                // retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnected = true;
                    //执行未连接google api前的任务队列
                    if (!onConnectedTasks.isEmpty()) {
                        // isConnected is set before this loop, so the query methods called by each
                        // Runnable take their connected branch and send real requests. If it were
                        // set later, they would append to the list being iterated and cause a
                        // ConcurrentModificationException.
                        for (Runnable runnable : onConnectedTasks) {
                            runnable.run();
                        }
                    }
                } else {
                    isConnected = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
                // Reconnection is handed to RunnableHandler with a delay of 90000 ms. The
                // isConnected check at run time stops a second startConnection if another call
                // restored the connection in the meantime.
                RunnableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isConnected) {
                            //重连
                            startConnection(purchaseListener, querySkuDetailsListener);
                        }
                    }
                }, 90000L);
            }
        });


    }

    /**
     * 支付流程的回调
     *
     * @param billingResult 支付结果
     * @param list          支付成功返回的列表时purchase们
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // On OK, each purchase goes through handlePurchase, which reports success only after it
        // consumes or acknowledges the purchase. USER_CANCELED is mapped to the local CANCEL code.
        // Any other result, including OK with a null list, passes Play's raw response code and
        // debug message to onPurchaseFail.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFail(PayStatusCode.CANCEL.getCode(), PayStatusCode.CANCEL.getDes());
            }
        } else {

            // Handle any other error codes.
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 申请消耗商品或确认订阅
     *
     * @param purchase 支付列表成功的商品
     */
    void handlePurchase(final Purchase purchase) {

        // When disconnected, the purchase is left untouched and NOTCONNECT is reported. Play keeps
        // reporting it as owned, so queryInappPurchases or querySubsPurchases can pick it up again
        // after reconnecting.
        if (isConnected) {

            // Only PURCHASED is handled. PENDING and other states fall through without any
            // listener call.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                final String purchaseToken = purchase.getPurchaseToken();

                // The payload stays empty when launchBillingFlow has not run in this process, for
                // example when a purchase is restored at startup. In that case saveOrderRecord
                // stores no _paymentInfo entry.
                String devPayload = "";

                if (paymentInfo != null) {
                    devPayload = paymentInfo.toDevPayload();
                }

                // The purchase type comes from membership in inappSkus and subsSkus, which are
                // filled only by successful detail queries. A SKU found in neither list is neither
                // consumed nor acknowledged, and no callback fires.
                if (inappSkus.contains(purchase.getSku())) {//消耗商品

                    // The same purchase can come from onPurchasesUpdated and from
                    // queryInappPurchases. If its token matches the one already being consumed or
                    // already consumed, the method returns silently with no callback.
                    if (!TextUtils.isEmpty(lastConsumeToken) && lastConsumeToken.equals(purchase.getPurchaseToken())) {
                        return;
                    }

                    // The token is recorded, and the order saved, before the asynchronous consume
                    // starts. A second delivery that arrives before the response is then dropped,
                    // and the order data is kept even if consuming later fails.
                    lastConsumeToken = purchase.getPurchaseToken();

                    //保存记录
                    saveOrderRecord(purchase, devPayload);

                    LyLog.d("google充值，开始消耗");
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .setDeveloperPayload(devPayload)
                                    .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String outToken) {
                            // Success reports INAPP. On failure, lastConsumeToken is cleared so
                            // the same purchase can be consumed again the next time it is
                            // delivered or restored.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                LyLog.d("google充值消耗成功:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                if (purchaseListener != null) {
                                    purchaseListener.onPurchaseSuccess(purchase, BillingClient.SkuType.INAPP);
                                }
                            } else {
                                lastConsumeToken = "";
                                LyLog.d("google充值消耗失败:" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                                if (purchaseListener != null) {
                                    purchaseListener.onPurchaseFail(PayStatusCode.NOTIFYSTOREFAIL.getCode(), PayStatusCode.NOTIFYSTOREFAIL.getDes());
                                }
                            }
                        }
                    };
                    // The call returns at once, and the outcome arrives later in the listener
                    // above, possibly after other purchases in the same list have started their
                    // own requests.
                    billingClient.consumeAsync(consumeParams, listener);


                } else if (subsSkus.contains(purchase.getSku()) && !purchase.isAcknowledged()) {//订阅
                    // A subscription is handled only if its SKU is in subsSkus and Play has not
                    // acknowledged it yet. Already acknowledged subscriptions returned by
                    // querySubsPurchases are skipped without any callback, so a restore does not
                    // report them again.
                    if (!TextUtils.isEmpty(lastSubToken) && lastSubToken.equals(purchase.getPurchaseToken())) {
                        return;
                    }
                    // This uses the same in-flight guard as consumption: the token is recorded
                    // before the asynchronous request and cleared on failure so a later delivery
                    // can retry. The purchase is acknowledged rather than consumed, so the
                    // subscription stays owned.
                    lastSubToken = purchase.getPurchaseToken();
                    //保存记录

                    saveOrderRecord(purchase, devPayload);

                    // Acknowledge purchase.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .setDeveloperPayload(devPayload)
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            // Success reports SUBS to the listener. Any other response code maps
                            // to NOTIFYSTOREFAIL, so Play's own code is not passed on.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                LyLog.d("" + billingResult.getResponseCode() + billingResult.getDebugMessage());

                                if (purchaseListener != null) {
                                    purchaseListener.onPurchaseSuccess(purchase, BillingClient.SkuType.SUBS);
                                }

                            } else {
                                lastSubToken = "";
                                if (purchaseListener != null) {
                                    purchaseListener.onPurchaseFail(PayStatusCode.NOTIFYSTOREFAIL.getCode(), PayStatusCode.NOTIFYSTOREFAIL.getDes());
                                }
                            }

                        }
                    });
                }

            }
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFail(PayStatusCode.NOTCONNECT.getCode(), PayStatusCode.NOTCONNECT.getDes());
            }
        }
    }

    /**
     * 查询单次购买列表
     *
     * @param skuList 商品Id列表
     */
    public void queryInappSkuDetailsAsync(final List<String> skuList) {

        // A null or empty list returns at once, with no queueing and no callback.
        if (skuList == null || skuList.isEmpty()) {
            return;
        }

        // When disconnected, the same list is wrapped in a Runnable and queued, to be replayed in
        // full after setup succeeds.
        if (isConnected) {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                // Each returned SKU is cached in skuDetailsMap for
                                // launchBillingFlow and appended to inappSkus. The add does not
                                // check for duplicates, so repeating a query appends the same SKUs
                                // again, which is harmless because the list is only used through
                                // contains.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    inappSkus.add(skuDetails.getSku());
                                }

                                if (querySkuDetailsListener != null) {
                                    // The listener receives the whole accumulated inappSkus, not
                                    // just the SKUs from this response.
                                    querySkuDetailsListener.onSkuDetailsResponse(inappSkus, BillingClient.SkuType.INAPP);
                                }

                                LyLog.d("InappSkuDetails" + skuDetailsList.toString());
                            } else {
                                LyLog.d("查询订阅商品失败！");
                                // Any failure, including a null result or list, schedules the same
                                // query again after 60000 ms. Every failed attempt schedules
                                // another, with no limit.
                                RunnableHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        queryInappSkuDetailsAsync(skuList);
                                    }
                                }, 60000L);
                            }
                        }
                    });
        } else {
            onConnectedTasks.add(new Runnable() {
                @Override
                public void run() {
                    queryInappSkuDetailsAsync(skuList);
                }
            });
        }

    }

    /**
     * 查询订阅列表
     *
     * @param skuList 商品Id列表
     */
    public void querySubsSkuDetailsAsync(final List<String> skuList) {

        // The same empty-input rule applies here as for one-time products.
        if (skuList == null || skuList.isEmpty()) {
            return;
        }


        // This mirrors queryInappSkuDetailsAsync, but requests SUBS details and fills subsSkus.
        // Disconnected calls are queued, and failures retry after 60000 ms.
        if (isConnected) {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    subsSkus.add(skuDetails.getSku());
                                }

                                if (querySkuDetailsListener != null) {
                                    // As with one-time products, the callback receives the full
                                    // accumulated subsSkus list.
                                    querySkuDetailsListener.onSkuDetailsResponse(subsSkus, BillingClient.SkuType.SUBS);
                                }

                                LyLog.d("SubsSkuDetails:" + skuDetailsList.toString());
                            } else {
                                LyLog.d("查询订阅商品失败！");
                                RunnableHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        querySubsSkuDetailsAsync(skuList);
                                    }
                                }, 60000L);
                            }
                        }
                    });
        } else {
            onConnectedTasks.add(new Runnable() {
                @Override
                public void run() {
                    querySubsSkuDetailsAsync(skuList);
                }
            });
        }


    }

    /**
     * 查询单次内购列表（google版本内购只能手动消耗）
     */
    public void queryInappPurchases() {
        // When disconnected, this does nothing and is not queued. queryPurchases is synchronous,
        // and for INAPP it returns purchases not yet consumed. Each one goes through
        // handlePurchase, which consumes it and reports success, restoring purchases whose
        // consumption never finished.
        if (isConnected) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> list = purchasesResult.getPurchasesList();

            if (list != null) {
                for (Purchase purchase : list) {
                    //恢复已支付但未消耗的商品

                    handlePurchase(purchase);

                    LyLog.d(purchase.toString());
                }
            }
        }

    }

    /**
     * 查询订阅列表
     */
    public void querySubsPurchases() {
        // This works like queryInappPurchases for SUBS. handlePurchase acts only on subscriptions
        // that are not yet acknowledged, so owned subscriptions that are already confirmed produce
        // no callback.
        if (isConnected) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> list = purchasesResult.getPurchasesList();

            if (list != null) {
                for (Purchase purchase : list) {

                    handlePurchase(purchase);

                    LyLog.d(purchase.toString());
                }
            }
        }
    }

    /**
     * 查询单次购买记录
     */
    public void queryInappPurchaseHistoryAsync(final QueryPurchaseHistoryListener queryPurchaseHistoryListener) {

        // On OK, onQuerySuccess is called once with the full record list and each record is
        // logged. Any other result goes to onQueryFail. When disconnected, the call is queued for
        // the next successful setup.
        if (isConnected) {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                      List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchaseHistoryRecordList != null) {
                        if (queryPurchaseHistoryListener != null) {
                            queryPurchaseHistoryListener.onQuerySuccess(purchaseHistoryRecordList);

                        }
                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                            LyLog.d(purchase.toString());

                        }
                    } else {
                        if (queryPurchaseHistoryListener != null) {
                            queryPurchaseHistoryListener.onQueryFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                }
            });
        } else {
            onConnectedTasks.add(new Runnable() {
                @Override
                public void run() {
                    queryInappPurchaseHistoryAsync(queryPurchaseHistoryListener);
                }
            });
        }


    }

    /**
     * 查询常规和订阅购买记录
     */
    public void querySubsPurchaseHistoryAsync(final QueryPurchaseHistoryListener queryPurchaseHistoryListener) {

        // Before asking for SUBS history, this also runs the one-time history query with the same
        // listener. The listener is therefore called twice, once per type, in whichever order the
        // responses arrive. A disconnected call queues only this method, and replaying it triggers
        // both queries.
        if (isConnected) {
            queryInappPurchaseHistoryAsync(queryPurchaseHistoryListener);
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                      List<PurchaseHistoryRecord> historyRecordList) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && historyRecordList != null) {
                        if (queryPurchaseHistoryListener != null) {
                            queryPurchaseHistoryListener.onQuerySuccess(historyRecordList);
                        }
                        for (PurchaseHistoryRecord purchase : historyRecordList) {
                            LyLog.d(purchase.toString());

                        }
                    } else {
                        if (queryPurchaseHistoryListener != null) {
                            queryPurchaseHistoryListener.onQueryFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }

                }
            });
        } else {
            onConnectedTasks.add(new Runnable() {
                @Override
                public void run() {
                    querySubsPurchaseHistoryAsync(queryPurchaseHistoryListener);
                }
            });
        }



    }

    /**
     * 调起google支付
     *
     * @param activity    Activity对象
     * @param paymentInfo 支付信息
     */
    public void launchBillingFlow(Activity activity, PaymentInfo paymentInfo) {

        // paymentInfo must not be null, because getGoodsId is called on it below. It is stored
        // before the connection check, so even a launch that fails replaces the payload attached
        // to the next handled purchase.
        this.paymentInfo = paymentInfo;


        if (isConnected) {
            // Support for subscriptions is checked only for goods IDs found in subsSkus.
            // FEATURE_NOT_SUPPORTED ends the launch with UNSUPPORT, and any other result lets it
            // proceed.
            if (subsSkus.contains(paymentInfo.getGoodsId())) {
                BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    if (purchaseListener != null) {
                        purchaseListener.onPurchaseFail(PayStatusCode.UNSUPPORT.getCode(), PayStatusCode.UNSUPPORT.getDes());
                    }
                    return;
                }
            }

            // The flow needs the cached SkuDetails. A result other than OK is reported at once. OK
            // only means the purchase screen started, and the final outcome arrives later in
            // onPurchasesUpdated.
            if (skuDetailsMap.containsKey(paymentInfo.getGoodsId())) {
                SkuDetails skuDetails = skuDetailsMap.get(paymentInfo.getGoodsId());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (purchaseListener != null) {
                        purchaseListener.onPurchaseFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            } else {
                // When details are missing, the detail query for the matching type is restarted
                // with its whole list, and the purchase fails with NOPRODUCT, with the goods ID
                // formatted into the message. The purchase itself is not queued, so the caller
                // must launch it again after the details arrive.
                if (subsSkus.contains(paymentInfo.getGoodsId())) {
                    querySubsSkuDetailsAsync(subsSkus);
                } else if (inappSkus.contains(paymentInfo.getGoodsId())) {
                    queryInappSkuDetailsAsync(inappSkus);
                }

                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFail(PayStatusCode.NOPRODUCT.getCode(), String.format(PayStatusCode.NOPRODUCT.getDes(), paymentInfo.getGoodsId()));
                }
            }
        } else {
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFail(PayStatusCode.NOTCONNECT.getCode(), PayStatusCode.NOTCONNECT.getDes());
            }
        }

    }

    /**
     * 从本地商品列表获取商品类型
     *
     * @param sku 商品Id
     * @return subs/inapp
     */
    public String getSkuType(String sku) {
        // Any SKU that is not in subsSkus is reported as INAPP, including unknown SKUs and every
        // SKU before the subscription query has succeeded.
        if (subsSkus != null && subsSkus.contains(sku)) {
            return BillingClient.SkuType.SUBS;
        }
        return BillingClient.SkuType.INAPP;
    }

    /**
     * 保存购买记录放置在 orderDatas
     *
     * @param purchase   purchase
     * @param devPayload devPayload
     */
    private void saveOrderRecord(Purchase purchase, String devPayload) {
        // All records live in one JSON string under "orderDatas": a flat map whose "orderIds"
        // entry is a JSON-encoded list of order IDs. Each order also has "<id>_paymentInfo",
        // "<id>_originalJson" and "<id>_signature" entries. For example, order A1 gives orderIds =
        // "[\"A1\"]" plus A1_originalJson and A1_signature.
        String orderDatas = SharedPreferencesUtils.getString("orderDatas");

        Map<String, Object> map;
        if (TextUtils.isEmpty(orderDatas)) {
            map = new ArrayMap<>();
        } else {
            map = GsonUtil.getInstance().fromJson(orderDatas, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        List<String> orderIdsList;
        if (map.containsKey("orderIds")) {
            orderIdsList = GsonUtil.getInstance().fromJson((String) map.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
        } else {
            orderIdsList = new ArrayList<>();
        }

        // Order IDs are not duplicated in the list. Saving the same order again only overwrites
        // its per-order entries.
        if (!orderIdsList.contains(purchase.getOrderId())) {
            orderIdsList.add(purchase.getOrderId());
        }

        // The list is stored as a JSON string inside the map because the map is read back as
        // Map<String, String>, so every value must be a string.
        map.put("orderIds", GsonUtil.getInstance().toJson(orderIdsList));
        if (!TextUtils.isEmpty(devPayload)) {
            map.put(purchase.getOrderId() + "_paymentInfo", devPayload);
        }
        map.put(purchase.getOrderId() + "_originalJson", purchase.getOriginalJson());
        map.put(purchase.getOrderId() + "_signature", purchase.getSignature());

        // The whole map is rewritten each time. Each call reads, changes and writes back the
        // complete record set.
        SharedPreferencesUtils.setString("orderDatas", GsonUtil.getInstance().toJson(map));
    }

    /**
     * 加载购买记录
     *
     * @return Map<String, Object>
     */
    public Map<String, Object> getRecord() {
        // Decodes the layout written by saveOrderRecord. In the returned map, "orderIds" is a real
        // List, "<id>_paymentInfo" is the result of PaymentInfo.loadFromDevPayload (called with
        // null when no payload was saved), and "<id>_purchase" is a rebuilt Purchase.
        String orderDatas = SharedPreferencesUtils.getString("orderDatas");

        Map<String, Object> map;
        if (TextUtils.isEmpty(orderDatas)) {
            map = new ArrayMap<>();
        } else {
            map = GsonUtil.getInstance().fromJson(orderDatas, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        List<String> orderIdsList;
        if (map.containsKey("orderIds")) {
            orderIdsList = GsonUtil.getInstance().fromJson((String) map.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
        } else {
            orderIdsList = new ArrayList<>();
        }

        Map<String, Object> data = new ArrayMap<>();
        data.put("orderIds", orderIdsList);

        for (String orderId : orderIdsList) {
            data.put(orderId + "_paymentInfo", PaymentInfo.loadFromDevPayload((String) map.get(orderId + "_paymentInfo")));
            // The Purchase constructor parses the saved JSON and throws on bad input. The
            // exception is caught, so that order keeps its ID and paymentInfo entries but gets no
            // _purchase entry.
            try {
                Purchase purchase = new Purchase((String) map.get(orderId + "_originalJson"), (String) map.get(orderId + "_signature"));
                data.put(orderId + "_purchase", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * 移除购买记录
     *
     * @param purchase purchase
     */
    public void removeRecord(Purchase purchase) {
        String orderDatas = SharedPreferencesUtils.getString("orderDatas");
        // An empty store means there is nothing to remove, so the method returns without writing.
        if (TextUtils.isEmpty(orderDatas)) {
            return;
        }
        Map<String, Object> map = GsonUtil.getInstance().fromJson(orderDatas, new TypeToken<Map<String, String>>() {
        }.getType());

        List<String> orderIdsList;
        if (map.containsKey("orderIds")) {
            // The order ID is removed from the list only when the list exists. The per-order
            // entries below are removed either way. Removing an ID that is not present leaves the
            // list unchanged.
            orderIdsList = GsonUtil.getInstance().fromJson((String) map.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
            orderIdsList.remove(purchase.getOrderId());
            map.put("orderIds", GsonUtil.getInstance().toJson(orderIdsList));
        }

        map.remove(purchase.getOrderId() + "_paymentInfo");
        map.remove(purchase.getOrderId() + "_originalJson");
        map.remove(purchase.getOrderId() + "_signature");


        SharedPreferencesUtils.setString("orderDatas", GsonUtil.getInstance().toJson(map));
    }

    /**
     * 用于枚举获取单次购买商品和订阅商品信息后的回调
     */
    public interface QuerySkuDetailsListener {

        /**
         * skuList is the full accumulated list for skuType, INAPP or SUBS, and it grows with every
         * successful detail query.
         */
        void onSkuDetailsResponse(List<String> skuList, String skuType);
    }

    /**
     * 用于google完成支付流程后的回调
     */
    public interface PurchaseListener {
        /**
         * 支付完成交给google服务器处理成功后回调，不代表交付完成
         *
         * @param purchase purchase
         * @param skuType  type
         */
        void onPurchaseSuccess(Purchase purchase, String skuType);

        /**
         * 在支付整体流程中处理出错的情况
         *
         * @param errorCode  errorCode
         * @param errorMsg   errorMsg
         */
        void onPurchaseFail(int errorCode, String errorMsg);
    }

    /**
     * 用于查询历史记录完成后的回调
     */
    public interface QueryPurchaseHistoryListener {
        /**
         * querySubsPurchaseHistoryAsync calls this once per product type, so one request can
         * produce two calls.
         */
        void onQuerySuccess(List<PurchaseHistoryRecord> purchasesList);

        /**
         * Receives Play's response code and debug message unchanged.
         */
        void onQueryFail(int errorCode, String debugMessage);
    }

    /**
     * Holder idiom: the JVM creates IAB_TOOL the first time getInstance touches this class, and
     * class initialization guarantees a single instance across threads.
     */
    private static class IabToolHolder {
        private static final IabTool IAB_TOOL = new IabTool();
    }

    public static IabTool getInstance() {
        return IabToolHolder.IAB_TOOL;
    }


}
