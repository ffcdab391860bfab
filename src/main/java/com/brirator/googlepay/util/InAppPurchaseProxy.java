/*
 * Connects the game's payment flow to the IabTool billing singleton and passes purchase results on
 * to GooglePayManager. onCreate opens the billing connection; once in-app SKU details arrive and a
 * role is set, it re-reports locally recorded orders and refreshes owned purchases. startPay
 * stores the current PaymentInfo and launches billing. IabTool then calls onPurchaseSuccess or
 * onPurchaseFail, which report that PaymentInfo with the role and then clear it. setRoleInfo must
 * be called before stored orders are uploaded or failures are reported, and subscription history
 * goes to the listener given to onCreate.
 */
package com.brirator.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.brirator.core.common.constant.PayStatusCode;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.entity.RoleInfo;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.RunnableHandler;
import com.brirator.googlepay.GooglePayManager;

import java.util.List;
import java.util.Map;

/**
 * Registered with IabTool through startConnection, so every purchase result for a launched billing
 * flow arrives in onPurchaseSuccess or onPurchaseFail.
 */
public class InAppPurchaseProxy implements IabTool.PurchaseListener{
    private IabTool mIabTool;
    private Context mContext;
    /**
     * Set only by setRoleInfo; it is attached to every server report, including replayed orders.
     */
    private RoleInfo roleInfo;
    /**
     * The order whose billing flow is in progress: set by startPay and reset to null after either
     * purchase callback.
     */
    private PaymentInfo paymentInfo;
    private QuerySubsHistoryListener querySubsHistoryListener;

    public void setRoleInfo(RoleInfo roleInfo){
        this.roleInfo = roleInfo;
    }

    public void onCreate(Context context,QuerySubsHistoryListener querySubsHistoryListener){
        this.mContext = context;
        mIabTool = IabTool.getInstance();
        this.querySubsHistoryListener = querySubsHistoryListener;
        mIabTool.startConnection(this, new IabTool.QuerySkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(List<String> skus, final String type) {
                // Only the in-app details response triggers the upload; responses for any other
                // type are ignored.
                if("inapp".equals(type)) {
                    // Stored orders must be reported with a role, so the upload waits for
                    // setRoleInfo.
                    if(roleInfo != null){
                        uploadOrder();
                        queryInventory();
                    }else{
                        // 角色信息未就绪，1秒后重试
                        RunnableHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-runs this same check each second with no retry limit until
                                // roleInfo becomes non-null.
                                onSkuDetailsResponse(skus,type);
                            }
                        },1000);
                    }
                }
            }
        });
    }

    public void startPay(Activity activity, PaymentInfo paymentInfo){
        // Stored before launching because the purchase callback has no other way to pair the
        // Purchase with its order.
        this.paymentInfo = paymentInfo;
        IabTool.getInstance().launchBillingFlow(activity,paymentInfo);
    }

    public void onResume() {
        // Refreshes in-app purchases and fetches in-app history; the history result is only logged
        // here.
        IabTool.getInstance().queryInappPurchases();
        IabTool.getInstance().queryInappPurchaseHistoryAsync(new IabTool.QueryPurchaseHistoryListener() {
            @Override
            public void onQuerySuccess(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                LyLog.d("purchaseHistoryRecordList:" + purchaseHistoryRecordList.size());
            }

            @Override
            public void onQueryFail(int code, String eMsg) {
                LyLog.d("purchaseHistoryRecordList->Code:" + code + " eMsg:" + eMsg);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LyLog.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    public void onDestroy(Context context) {
    }

    public void queryInventory(){
        IabTool.getInstance().queryInappPurchases();
        IabTool.getInstance().querySubsPurchases();
        // Unlike the in-app history in onResume, the subscription history is passed on to the
        // listener given in onCreate.
        IabTool.getInstance().querySubsPurchaseHistoryAsync(new IabTool.QueryPurchaseHistoryListener() {
            @Override
            public void onQuerySuccess(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                LyLog.d("purchaseHistoryRecordList:" + purchaseHistoryRecordList.size());
                if(querySubsHistoryListener != null){
                    querySubsHistoryListener.onQuerySuccess(purchaseHistoryRecordList);
                }
            }

            @Override
            public void onQueryFail(int code, String errorMsg) {
                // 查询失败时一分钟后用同一个监听重试
                final IabTool.QueryPurchaseHistoryListener queryPurchaseHistoryListener = this;
                RunnableHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IabTool.getInstance().querySubsPurchaseHistoryAsync(queryPurchaseHistoryListener);
                    }
                },60 * 1000);
            }
        });
    }
    
    public void querySkuDetailsAsync(List<String> inApplist,List<String> subsSkuList){
        IabTool.getInstance().queryInappSkuDetailsAsync(inApplist);
        IabTool.getInstance().querySubsSkuDetailsAsync(subsSkuList);
    }

    public String getSkuType(String productId){
        return IabTool.getInstance().getSkuType(productId);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase, String skuType) {
        // Reports whatever paymentInfo holds, which is null if no startPay preceded this callback.
        // The last argument is false here and true when uploadOrder replays stored orders.
        GooglePayManager.getInstance().sendNotifyServerEvent(PayStatusCode.SUCCESS,roleInfo,paymentInfo,purchase,false);
        paymentInfo = null;
    }

    @Override
    public void onPurchaseFail(int code, String errorMsg) {
        // Failures with no role or no pending order are dropped without any report.
        if(roleInfo == null || paymentInfo == null){
            return;
        }
        // Turns the numeric billing code into a PayStatusCode and attaches the error message as
        // its description.
        PayStatusCode payStatusCode = PayStatusCode.getPayStatus(code);
        payStatusCode.setDes(errorMsg);
        GooglePayManager.getInstance().sendNotifyServerEvent(payStatusCode,roleInfo,paymentInfo,null,false);
        paymentInfo = null;
    }

    public void removeRecord(Purchase purchase){
        IabTool.getInstance().removeRecord(purchase);
    }

    /**
     * 上报本地记录的订单
     */
    public void uploadOrder(){
        // The record map holds an "orderIds" list plus two entries per order, keyed by suffix; for
        // order "A1" they are "A1_paymentInfo" and "A1_purchase". Entries are not removed here;
        // removeRecord does that separately.
        Map<String,Object> orderMap = IabTool.getInstance().getRecord();
        List<String> orderIds = (List<String>) orderMap.get("orderIds");
        if(orderIds == null){
            return;
        }
        for(String orderId:orderIds){
            PaymentInfo paymentInfo = (PaymentInfo) orderMap.get(orderId + "_paymentInfo");
            Purchase purchase = (Purchase) orderMap.get(orderId + "_purchase");
            GooglePayManager.getInstance().sendNotifyServerEvent(PayStatusCode.SUCCESS,roleInfo,paymentInfo,purchase,true);
        }
    }

    public interface QuerySubsHistoryListener{
        void onQuerySuccess(List<PurchaseHistoryRecord> purchaseHistoryRecordList);
    }
}
