/*
 * Runs the purchase flow for pay channel 101 over the SDK event bus as a single instance that
 * registers itself when built. A pay request makes it post an order-creation event, and a
 * successful order makes it start the purchase through InAppPurchaseProxy. The server-notify
 * result then goes back to the game as a pay result event. It follows game activity lifecycle
 * events to create the proxy and forward calls to it, asks for the SKU list after a successful
 * init, and sends subscription purchase history for a status check, retrying failed SKU and status
 * requests after 30 seconds. Shared state is the current activity, the role, the purchases whose
 * notify is in flight (keyed by order id) and a growing list of verified subscription orders,
 * which is republished each time it grows.
 */
package com.brirator.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.brirator.core.common.constant.CreateOrderStatusCode;
import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.constant.InitStatusCode;
import com.brirator.core.common.constant.LifecycleEventType;
import com.brirator.core.common.constant.NotifyServerStatusCode;
import com.brirator.core.common.constant.PayStatusCode;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.entity.SubsOrder;
import com.brirator.core.common.entity.VerifiedSubsOrder;
import com.brirator.core.common.event.LifecycleEvent;
import com.brirator.core.common.event.ObjectUpdateEvent;
import com.brirator.core.common.event.SdkEvent;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.UpdateRoleInfoEvent;
import com.brirator.core.common.event.init.ReqInitResultEvent;
import com.brirator.core.common.event.pay.CreateOrderEvent;
import com.brirator.core.common.event.pay.CreateOrderResultEvent;
import com.brirator.core.common.event.pay.NotifyServerEvent;
import com.brirator.core.common.event.pay.NotifyServerResultEvent;
import com.brirator.core.common.event.pay.PostDataEvent;
import com.brirator.core.common.event.pay.PostDataResultEvent;
import com.brirator.core.common.event.pay.SdkPayEvent;
import com.brirator.core.common.event.pay.SdkPayResultEvent;
import com.brirator.core.common.util.Base64Coder;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.LyUtils;
import com.brirator.core.common.util.ResourceUtil;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.core.widget.LoadingDialog;
import com.brirator.googlepay.util.InAppPurchaseProxy;
import com.brirator.task.entity.request.PayNotifyData;
import com.brirator.task.entity.request.QuerySkuListData;
import com.brirator.task.entity.request.QuerySubsStatusOrderData;
import com.brirator.task.entity.response.QuerySkuListResult;
import com.brirator.task.entity.response.QuerySubsStatusOrderResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GooglePayManager {

    /**
     * Created on an activity create event, or on a start event when none exists. The resume,
     * destroy, activity-result and order-success paths call it with no null check, so one of those
     * two events must arrive first.
     */
    private InAppPurchaseProxy inAppPurchaseProxy;

    /**
     * Last game activity seen. It is used for the Google services check and as a gate before
     * verified orders are recorded.
     */
    private Activity curGameActivity;
    /**
     * Kept after the subscription status request is posted so a failed reply can re-post the same
     * request 30 seconds later. It is cleared once a 200 reply arrives.
     */
    private QuerySubsStatusOrderData querySubsStatusOrderData;
    /**
     * Latest role from UpdateRoleInfoEvent. It is null until the first such event and can be set
     * back to null by one.
     */
    private RoleInfo mRoleInfo;
    /**
     * Maps purchase order id to purchase for notifies in flight. While an id is present, a second
     * notify for that order is dropped, until the notify result removes it.
     */
    private ArrayMap<String, Purchase> notifyingPurchaseMap;
    /**
     * Only ever grows. It collects statuses returned by the server plus purchases verified here,
     * and this same list object is the one handed to update events.
     */
    private List<VerifiedSubsOrder> verifiedSubsOrders;

    /**
     * Holder idiom: the JVM builds the instance once, on the first getInstance call, when the
     * holder class is initialised.
     */
    private static class GooglePayManagerHolder {
        private static final GooglePayManager GOOGLE_PAY_MANAGER = new GooglePayManager();
    }

    private GooglePayManager() {
        // Registering in the constructor means every subscriber method below is live as soon as
        // the instance exists.
        SdkEventManager.register(this);
        notifyingPurchaseMap = new ArrayMap<>();
        verifiedSubsOrders = new ArrayList<>();
    }

    public static GooglePayManager getInstance() {
        return GooglePayManagerHolder.GOOGLE_PAY_MANAGER;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifecycleEvent(LifecycleEvent event) {
        LifecycleEventType lifecycleEventType = event.getLifecycleEventType();
        Activity act = event.getActivity();
        switch (lifecycleEventType) {
            case onGameActivityCreate:
                curGameActivity = act;
                // A create event always replaces the proxy, even if one exists, while the start
                // branch below only fills a missing one.
                createInAppPurchaseProxy(act);
                break;
            case onGameActivityStart:
                curGameActivity = act;
                if (inAppPurchaseProxy == null) {
                    createInAppPurchaseProxy(act);
                }
                break;
            case onGameActivityResume:
                curGameActivity = act;
                inAppPurchaseProxy.onResume();
                break;
            case onGameActivityDestroy:
                // Clearing only on a match keeps the reference when an older activity is destroyed
                // after a newer one has already started.
                if (curGameActivity == act) {
                    curGameActivity = null;
                }
                inAppPurchaseProxy.onDestroy(act);
                break;
            case onGameActivityResult:
                inAppPurchaseProxy.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
                break;
            default:
                break;
        }
    }


    private void createInAppPurchaseProxy(Activity act) {
        inAppPurchaseProxy = new InAppPurchaseProxy();
        // The proxy gets the current role, which may still be null; a later role change is pushed
        // to it by onUpdateRoleInfoEvent.
        inAppPurchaseProxy.setRoleInfo(mRoleInfo);
        inAppPurchaseProxy.onCreate(act, new InAppPurchaseProxy.QuerySubsHistoryListener() {
            @Override
            public void onQuerySuccess(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // Empty or absent history sends no status request.
                if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.isEmpty()) {
                    return;
                }
                List<SubsOrder> subsOrders = new ArrayList<>();
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                    // Each history record becomes one SubsOrder, with its original JSON
                    // Base64-encoded and its signature passed as is.
                    subsOrders.add(new SubsOrder.Builder()
                            .purchaseData(Base64Coder.encodeString(purchaseHistoryRecord.getOriginalJson()))
                            .purchaseSign(purchaseHistoryRecord.getSignature())
                            .build());
                }

                // Without a known role no request is sent, so the orders built above are dropped.
                if (mRoleInfo == null) {
                    return;
                }
                // Stored in the field so the 30-second retry in onPostSubsStatusDataResultEvent
                // can resend exactly this request.
                querySubsStatusOrderData = new QuerySubsStatusOrderData.Builder()
                        .platformUId(mRoleInfo.getPlatformUId())
                        .serverId(mRoleInfo.getServerId())
                        .serverName(mRoleInfo.getServerName())
                        .roleId(mRoleInfo.getRoleId())
                        .roleName(mRoleInfo.getRoleName())
                        .payChannelId(101)
                        .orderData(subsOrders)
                        .build();
                PostDataEvent<QuerySubsStatusOrderData> postDataEvent = new PostDataEvent<>(EventType.QUERY_SUBSSTATUS_REQ);
                postDataEvent.setData(querySubsStatusOrderData);
                SdkEventManager.postEvent(postDataEvent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkPayEvent(SdkEvent object) {
        // The bus hands every SdkEvent here, so other event types and other pay channels are
        // filtered out before any work.
        if (!(object instanceof SdkPayEvent)) {
            return;
        }

        final SdkPayEvent sdkPayEvent = (SdkPayEvent) object;
        if (101 != sdkPayEvent.getPaymentInfo().getPayChannelId()) {
            return;
        }

        // Without Google services, a result is posted after 1.5 s with pay status UNSUPPORT, NULL
        // for create and notify, and not supplementary, so the game still gets exactly one pay
        // result.
        if (!LyUtils.isSupportGoogleServices(curGameActivity)) {
            RunnableHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotifyServerResultEvent notifyServerResultEvent = new NotifyServerResultEvent();
                    notifyServerResultEvent.setPaymentInfo(sdkPayEvent.getPaymentInfo());
                    notifyServerResultEvent.setCreateOrderResult(new BaseResult(CreateOrderStatusCode.NULL.getCode(), CreateOrderStatusCode.NULL.getDes()));
                    notifyServerResultEvent.setPaymentResult(new BaseResult(PayStatusCode.UNSUPPORT.getCode(), PayStatusCode.UNSUPPORT.getDes()));
                    notifyServerResultEvent.setNotifyServerResult(new BaseResult(NotifyServerStatusCode.NULL.getCode(), NotifyServerStatusCode.NULL.getDes()));
                    notifyServerResultEvent.setSupplementary(false);
                    sendSdkPayResultEvent(notifyServerResultEvent);
                }
            }, 1500);
            return;
        }
        // The loading dialog opened here is closed in sendSdkPayResultEvent, which every ending of
        // this flow goes through.
        LoadingDialog.showDialog(sdkPayEvent.getActivity(), ResourceUtil.findStringByName("tips_loading"), null);
        // Order creation is handled by another subscriber, and its outcome returns as a
        // CreateOrderResultEvent.
        SdkEventManager.postEvent(new CreateOrderEvent.Builder()
                .activity(sdkPayEvent.getActivity())
                .paymentInfo(sdkPayEvent.getPaymentInfo())
                .roleInfo(sdkPayEvent.getRoleInfo())
                .build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateOrderResultEvent(CreateOrderResultEvent event) {
        if (101 != event.getPaymentInfo().getPayChannelId()) {
            return;
        }

        PaymentInfo paymentInfo = event.getPaymentInfo();
        // A created order starts the purchase. Any other code ends the flow with the server's
        // create result and NULL pay and notify results.
        if (CreateOrderStatusCode.SUCCESS.getCode() == event.getRes().getCode()) {
            inAppPurchaseProxy.startPay(event.getActivity(), paymentInfo);
        } else {
            NotifyServerResultEvent notifyServerResultEvent = new NotifyServerResultEvent();
            notifyServerResultEvent.setPaymentInfo(paymentInfo);
            notifyServerResultEvent.setCreateOrderResult(event.getRes());
            notifyServerResultEvent.setPaymentResult(new BaseResult(PayStatusCode.NULL.getCode(), PayStatusCode.NULL.getDes()));
            notifyServerResultEvent.setNotifyServerResult(new BaseResult(NotifyServerStatusCode.NULL.getCode(), NotifyServerStatusCode.NULL.getDes()));
            notifyServerResultEvent.setSupplementary(false);
            sendSdkPayResultEvent(notifyServerResultEvent);
        }
    }

    /**
     * Three cases. With a purchase and payment info, it dedups by order id and then notifies. With
     * a purchase but no payment info, it first rebuilds the payment info and then dedups. With no
     * purchase, it notifies only when both payment info and role are present, and adds no map
     * entry.
     */
    public void sendNotifyServerEvent(PayStatusCode payStatusCode, RoleInfo roleInfo, PaymentInfo paymentInfo, Purchase purchase, boolean supplementary) {
        if (purchase != null) {
            // A missing role falls back to mRoleInfo, which may itself be null; notifyServer reads
            // role fields only when the matching payment field is null.
            if (roleInfo == null) {
                roleInfo = mRoleInfo;
            }
            if (paymentInfo != null) {
                if (notifyingPurchaseMap.get(purchase.getOrderId()) != null) {
                    return;
                }
                notifyingPurchaseMap.put(purchase.getOrderId(), purchase);
                notifyServer(payStatusCode, roleInfo, paymentInfo, purchase, inAppPurchaseProxy.getSkuType(paymentInfo.getGoodsId()), supplementary);
            } else {
                // With no PaymentInfo, it is rebuilt from the developer payload. Without a
                // payload, an empty PaymentInfo is used only when a role is known, and
                // notifyServer then fills the role fields from roleInfo.
                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    paymentInfo = PaymentInfo.loadFromDevPayload(purchase.getDeveloperPayload());
                } else {
                    if (mRoleInfo == null) {
                        return;
                    }
                    paymentInfo = new PaymentInfo.Builder().build();
                }

                // The dedup check comes after the payment info is resolved, so a repeated order in
                // this branch still parses its payload before being dropped.
                if (notifyingPurchaseMap.get(purchase.getOrderId()) != null) {
                    return;
                }
                notifyingPurchaseMap.put(purchase.getOrderId(), purchase);
                notifyServer(payStatusCode, roleInfo, paymentInfo, purchase, inAppPurchaseProxy.getSkuType(paymentInfo.getGoodsId()), supplementary);
            }
        } else if (paymentInfo != null && roleInfo != null) {
            // No purchase means no order id, so this path is neither recorded nor deduplicated in
            // notifyingPurchaseMap.
            notifyServer(payStatusCode, roleInfo, paymentInfo, null, inAppPurchaseProxy.getSkuType(paymentInfo.getGoodsId()), supplementary);
        }
    }

    /**
     * Each identity field prefers paymentInfo and falls back to roleInfo only when it is null. For
     * example, a null payment serverId and a role serverId of "s1" send "s1". Without a purchase,
     * the order id, data and signature are sent as empty strings.
     */
    private void notifyServer(PayStatusCode payStatusCode, RoleInfo roleInfo, PaymentInfo paymentInfo, Purchase purchase, String skuType, boolean supplementary) {

        PayNotifyData payNotifyData = new PayNotifyData.Builder()
                .serverId(paymentInfo.getServerId() != null ? paymentInfo.getServerId() : roleInfo.getServerId())
                .serverName(paymentInfo.getServerName() != null ? paymentInfo.getServerName() : roleInfo.getServerName())
                .roleId(paymentInfo.getRoleId() != null ? paymentInfo.getRoleId() : roleInfo.getRoleId())
                .roleName(paymentInfo.getRoleName() != null ? paymentInfo.getRoleName() : roleInfo.getRoleName())
                .platformUId(paymentInfo.getPlatformUId() != null ? paymentInfo.getPlatformUId() : roleInfo.getPlatformUId())
                .payChannelId(101)
                .productCode(paymentInfo.getProductCode())
                .platformOrderId(paymentInfo.getPlatformOrderId())
                .amount(paymentInfo.getAmount())
                .currency(paymentInfo.getCurrency())
                .purchaseId("")
                .purchaseOrderId(purchase == null ? "" : purchase.getOrderId())
                .purchaseData(purchase == null ? "" : Base64Coder.encodeString(purchase.getOriginalJson()))
                .purchaseSign(purchase == null ? "" : purchase.getSignature())
                .purchaseStatus(payStatusCode.getCode())
                .extArgs("")
                .skuType(skuType)
                .build();

        // The payment info rides along so the notify result can be filtered by pay channel. The
        // pay status is sent both inside the data and as the payment result.
        NotifyServerEvent<PayNotifyData> notifyServerEvent = new NotifyServerEvent<>();
        notifyServerEvent.setPaymentInfo(paymentInfo);
        notifyServerEvent.setData(payNotifyData);
        notifyServerEvent.setPaymentResult(new BaseResult(payStatusCode.getCode(), payStatusCode.getDes()));
        notifyServerEvent.setSupplementary(supplementary);
        SdkEventManager.postEvent(notifyServerEvent);
    }


    /**
     * Hides the loading dialog before posting, then copies the create, pay and notify results, the
     * payment info and the test-order flag into the result for the game.
     */
    private void sendSdkPayResultEvent(NotifyServerResultEvent event) {
        LoadingDialog.hiddenDialog();
        SdkEventManager.postEvent(new SdkPayResultEvent.Builder()
                .createOrderResult(event.getCreateOrderResult())
                .paymentResult(event.getPaymentResult())
                .notifyServerResult(event.getNotifyServerResult())
                .paymentInfo(event.getPaymentInfo())
                .isTestOrder(event.isTestOrder())
                .build());
    }

    private void querySkuListEvent() {
        PostDataEvent<QuerySkuListData> postDataEvent = new PostDataEvent<>(EventType.QUERY_SKULIST_REQ);
        // The request carries an empty QuerySkuListData. It is sent after a successful init and
        // again by each 30-second retry.
        postDataEvent.setData(new QuerySkuListData());
        SdkEventManager.postEvent(postDataEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyServerResultEvent(final NotifyServerResultEvent event) {
        if (101 != event.getPaymentInfo().getPayChannelId()) {
            return;
        }

        // Supplementary results are processed below but never reported to the game.
        if (!event.isSupplementary()) {
            sendSdkPayResultEvent(event);
        }

        try {
            // The entry is removed whatever the outcome, so a failed notify lets the same order be
            // notified again later.
            Purchase purchase = notifyingPurchaseMap.remove(event.getPurchaseOrderId());
            // Only a result whose pay and notify codes are both SUCCESS goes on to be recorded as
            // a verified order.
            if (PayStatusCode.SUCCESS.getCode() != event.getPaymentResult().getCode() ||
                    NotifyServerStatusCode.SUCCESS.getCode() != event.getNotifyServerResult().getCode()) {
                return;
            }
            if (curGameActivity == null) {
                return;
            }
            // The purchase comes from the in-flight map, so a notify sent without a purchase, or
            // one already removed, records nothing.
            if (inAppPurchaseProxy != null && purchase != null) {
                // verified order stays effective for three days after the purchase time
                VerifiedSubsOrder verifiedSubsOrder = new VerifiedSubsOrder.Builder()
                        .purchaseOrderId(purchase.getOrderId())
                        .expiryTime(purchase.getPurchaseTime() + (1000 * 60 * 60 * 24 * 3))
                        .isEffect(true)
                        .productCode(event.getPaymentInfo().getProductCode())
                        .goodsId(purchase.getSku())
                        .build();
                // The added span is 1000*60*60*24*3 = 259,200,000 ms, which fits in int. A
                // purchase time of 1,000 ms gives an expiry of 259,201,000. The list is
                // republished before the proxy is told to drop its record of the purchase.
                verifiedSubsOrders.add(verifiedSubsOrder);
                sendVerifiedSubsOrdersUpdateEvent();
                inAppPurchaseProxy.removeRecord(purchase);
            }
        } catch (Exception e) {
            // Any exception in this block is printed and swallowed, so nothing propagates back
            // into the event bus.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostSubsStatusDataResultEvent(PostDataResultEvent<QuerySubsStatusOrderResult> event) {
        // Generic type arguments are erased, so both PostDataResultEvent handlers receive every
        // such event; the event type check is what separates them.
        if (EventType.QUERY_SUBSSTATUS_RES == event.getEventType()) {
            BaseResult result = event.getRes();
            // A reply other than 200 re-posts the stored request after 30 s. If the field has been
            // cleared by then, nothing is sent.
            if (200 != result.getCode()) {
                RunnableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (querySubsStatusOrderData != null) {
                            PostDataEvent<QuerySubsStatusOrderData> postDataEvent = new PostDataEvent<>(EventType.QUERY_SUBSSTATUS_REQ);
                            postDataEvent.setData(querySubsStatusOrderData);
                            SdkEventManager.postEvent(postDataEvent);
                        }
                    }
                }, 30000);
                return;
            }

            // Clearing the field here turns any pending retry into a no-op.
            querySubsStatusOrderData = null;

            // Server statuses are appended with no deduplication, published, and then the proxy is
            // asked to upload its orders.
            verifiedSubsOrders.addAll(event.getData().getOrderListStatus());
            sendVerifiedSubsOrdersUpdateEvent();
            inAppPurchaseProxy.uploadOrder();

            LyLog.d(result.getMsg());
        }
    }


    private void sendVerifiedSubsOrdersUpdateEvent() {
        // The live list itself is sent, tagged with a type name string that subscribers can match
        // on.
        ObjectUpdateEvent<List<VerifiedSubsOrder>> event = new ObjectUpdateEvent<>();
        event.setData(verifiedSubsOrders);
        event.setTypeName("List<VerifiedSubsOrder>");
        SdkEventManager.postEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostSkuDataResultEvent(PostDataResultEvent<QuerySkuListResult> event) {
        if (EventType.QUERY_SKULIST_RES == event.getEventType()) {
            BaseResult result = event.getRes();
            LyLog.d(result.getMsg());
            // Failure retries the SKU query every 30 s until a 200 reply arrives. On success, both
            // the in-app and subscription SKU lists go to the proxy, when one exists.
            if (200 != result.getCode()) {
                RunnableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        querySkuListEvent();
                    }
                }, 30000);
                return;
            }
            if (inAppPurchaseProxy != null) {
                inAppPurchaseProxy.querySkuDetailsAsync(event.getData().getInappSkuList(), event.getData().getSubsSkuList());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRoleInfoEvent(UpdateRoleInfoEvent updateRoleInfoEvent) {
        RoleInfo roleInfo = updateRoleInfoEvent.getRoleInfo();
        RoleInfo oldRoleInfo = mRoleInfo;
        // The new role is always stored, even if null.
        mRoleInfo = roleInfo;
        if (roleInfo != null) {
            // The proxy is updated, and its orders uploaded, only for a first role or a changed
            // role id. Old "r1" to new "r1" does nothing, while "r1" to "r2" triggers an upload;
            // the old role id must be non-null for the equals call.
            if (oldRoleInfo == null || !(oldRoleInfo.getRoleId().equals(roleInfo.getRoleId()))) {
                if (inAppPurchaseProxy != null) {
                    inAppPurchaseProxy.setRoleInfo(mRoleInfo);
                    inAppPurchaseProxy.uploadOrder();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkEvent(SdkEvent object) {
        // The cast relies on INIT_RES events being ReqInitResultEvent instances. A successful init
        // starts the SKU list query.
        if (EventType.INIT_RES == object.getEventType()) {
            ReqInitResultEvent reqInitResultEvent = (ReqInitResultEvent) object;
            if (reqInitResultEvent.getRes().getCode() == InitStatusCode.SUCCESS.getCode()) {
                querySkuListEvent();
            }
        }
    }
}
