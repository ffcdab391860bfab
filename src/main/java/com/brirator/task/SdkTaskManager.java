/*
 * Turns the SDK's server request events into blocking HTTP POSTs and answers each with a result
 * event on the same bus. Each subscriber calls post, which sends the event data as JSON and
 * unwraps the reply envelope into a Reply holding a BaseResult and sometimes typed data, then
 * posts the result event matching the request type. The single instance registers itself with
 * SdkEventManager when first created, so no request is answered until getInstance has been called
 * once.
 */
package com.brirator.task;

import com.brirator.core.common.constant.CreateOrderStatusCode;
import com.brirator.core.common.constant.EventType;
import com.brirator.core.common.entity.BaseResult;
import com.brirator.core.common.entity.HistoryOrder;
import com.brirator.core.common.entity.PaymentInfo;
import com.brirator.core.common.event.SdkEventManager;
import com.brirator.core.common.event.init.ReqInitAddressResultEvent;
import com.brirator.core.common.event.init.ReqInitResultEvent;
import com.brirator.core.common.event.pay.CreateOrderEvent;
import com.brirator.core.common.event.pay.CreateOrderResultEvent;
import com.brirator.core.common.event.pay.NotifyServerEvent;
import com.brirator.core.common.event.pay.NotifyServerResultEvent;
import com.brirator.core.common.event.pay.PostDataEvent;
import com.brirator.core.common.event.pay.PostDataResultEvent;
import com.brirator.core.common.util.ContextUtil;
import com.brirator.core.common.util.LyLog;
import com.brirator.core.common.util.PropertiesUtil;
import com.brirator.core.common.util.http.GsonUtil;
import com.brirator.task.entity.request.PayNotifyData;
import com.brirator.task.entity.response.LoginResult;
import com.brirator.task.entity.response.QuerySkuListResult;
import com.brirator.task.entity.response.QuerySubsStatusOrderResult;
import com.brirator.task.entity.response.ReqInitAddressResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Answers the SDK's server request events: POSTs the event data as JSON to the server named by
 * the setting sdk.server.url and posts the matching result event. Server replies are
 * {"code":200,"msg":"...","data":...}; a request that fails on the way gets code NET_ERROR.
 */
public class SdkTaskManager {

    /**
     * Result code for any exception during a request, from a malformed server address to an
     * unreadable reply; being negative, it cannot clash with the server's 200.
     */
    public static final int NET_ERROR = -1;
    private static final int SUCCESS = 200;
    /**
     * Applies separately to connecting and to each read, so a slow reply can take longer than 5
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * Holder class: the JVM creates the instance, and so registers it, only on the first
     * getInstance call, once and thread-safely.
     */
    private static class SdkTaskManagerHolder {
        private static final SdkTaskManager SDK_TASK_MANAGER = new SdkTaskManager();
    }

    private SdkTaskManager() {
        SdkEventManager.register(this);
    }

    public static SdkTaskManager getInstance() {
        return SdkTaskManagerHolder.SDK_TASK_MANAGER;
    }

    /**
     * ASYNC runs this on EventBus's background pool, keeping the blocking network call off the
     * thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPostDataEvent(PostDataEvent<?> event) {
        Object body = event.getData();
        switch (event.getEventType()) {
            case INIT_REQ:
                // Init asks for no data type, so only the code and message reach the result event.
                SdkEventManager.postEvent(new ReqInitResultEvent(post("/init", body, null).res));
                break;
            case LOGIN_REQ:
            case BIND_REQ: {
                // Login and bind share the reply type and both answer with LOGIN_RES, so a
                // listener cannot tell them apart by event type.
                String path = event.getEventType() == EventType.LOGIN_REQ ? "/login" : "/bind";
                Reply<LoginResult> reply = post(path, body, LoginResult.class);
                SdkEventManager.postEvent(new PostDataResultEvent<>(EventType.LOGIN_RES, reply.res, reply.data));
                break;
            }
            case ADDRESS_REQ: {
                Reply<ReqInitAddressResult> reply = post("/address", body, ReqInitAddressResult.class);
                SdkEventManager.postEvent(new ReqInitAddressResultEvent(reply.res, reply.data));
                break;
            }
            case HISTORY_REQ: {
                // A TypeToken keeps the list's element type, which a class literal would lose, so
                // Gson builds HistoryOrder objects rather than maps.
                Type type = new TypeToken<List<HistoryOrder>>() {
                }.getType();
                Reply<List<HistoryOrder>> reply = post("/order/history", body, type);
                SdkEventManager.postEvent(new PostDataResultEvent<>(EventType.HISTORY_RES, reply.res, reply.data));
                break;
            }
            case REPORT_REQ: {
                // Reports post no result event; a failure is only logged.
                BaseResult res = post("/report", body, null).res;
                if (res.getCode() != SUCCESS) {
                    LyLog.e("report failed: " + res.getCode() + " " + res.getMsg());
                }
                break;
            }
            case QUERY_SKULIST_REQ: {
                Reply<QuerySkuListResult> reply = post("/sku/list", body, QuerySkuListResult.class);
                SdkEventManager.postEvent(new PostDataResultEvent<>(EventType.QUERY_SKULIST_RES, reply.res, reply.data));
                break;
            }
            case QUERY_SUBSSTATUS_REQ: {
                Reply<QuerySubsStatusOrderResult> reply = post("/subs/status", body, QuerySubsStatusOrderResult.class);
                SdkEventManager.postEvent(new PostDataResultEvent<>(EventType.QUERY_SUBSSTATUS_RES, reply.res, reply.data));
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onCreateOrderEvent(CreateOrderEvent event) {
        PaymentInfo paymentInfo = event.getPaymentInfo();
        // The reply data {platformOrderId, goodsId} uses PaymentInfo's field names.
        Reply<PaymentInfo> reply = post("/order/create", paymentInfo, PaymentInfo.class);
        // Without reply data (a non-200 code or a failed request) the payment info goes on
        // unchanged, and the event's result says why.
        if (reply.data != null) {
            paymentInfo.setPlatformOrderId(reply.data.getPlatformOrderId());
            paymentInfo.setGoodsId(reply.data.getGoodsId());
        }
        SdkEventManager.postEvent(new CreateOrderResultEvent(event.getActivity(), paymentInfo, reply.res));
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onNotifyServerEvent(NotifyServerEvent<?> event) {
        PayNotifyData payNotifyData = (PayNotifyData) event.getData();
        Reply<NotifyReply> reply = post("/order/notify", payNotifyData, NotifyReply.class);

        // The notification is only sent for a created order.
        NotifyServerResultEvent resultEvent = new NotifyServerResultEvent();
        resultEvent.setPaymentInfo(event.getPaymentInfo());
        // The create-order result is always reported as success here; the notify outcome travels
        // separately as notifyServerResult.
        resultEvent.setCreateOrderResult(new BaseResult(CreateOrderStatusCode.SUCCESS.getCode(), CreateOrderStatusCode.SUCCESS.getDes()));
        resultEvent.setPaymentResult(event.getPaymentResult());
        resultEvent.setNotifyServerResult(reply.res);
        resultEvent.setSupplementary(event.isSupplementary());
        resultEvent.setPurchaseOrderId(payNotifyData == null ? null : payNotifyData.getPurchaseOrderId());
        // testOrder is false unless a 200 reply carried data with it set.
        resultEvent.setTestOrder(reply.data != null && reply.data.testOrder);
        SdkEventManager.postEvent(resultEvent);
    }

    /**
     * POSTs body as JSON to the server path. On code 200 the reply data is read as dataType
     * (null: ignored). Any failure on the way gives NET_ERROR with the failure's message.
     */
    private <T> Reply<T> post(String path, Object body, Type dataType) {
        Reply<T> reply = new Reply<>();
        HttpURLConnection conn = null;
        try {
            // The address is looked up on every call rather than cached and joined to the path as
            // plain text, so it needs a scheme; a malformed URL throws and ends as NET_ERROR.
            String server = PropertiesUtil.getString(ContextUtil.getApplicationContext(), "sdk.server.url", "");
            conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(GsonUtil.getInstance().toJson(body).getBytes("UTF-8"));
            out.close();

            // Statuses of 400 and up are read from the error stream so the server's own envelope
            // is kept; if that stream is null or holds no envelope, the exception path gives
            // NET_ERROR.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            in.close();

            JsonObject envelope = GsonUtil.getInstance().fromJson(text.toString("UTF-8"), JsonObject.class);
            // The result code comes from the JSON, not the HTTP status: an HTTP 200 whose envelope
            // says 500 is a failure.
            int code = envelope.get("code").getAsInt();
            JsonElement msg = envelope.get("msg");
            JsonElement data = envelope.get("data");
            // Data is parsed only on code 200 and only when a type was asked for; an absent data
            // key leaves data null.
            if (code == SUCCESS && dataType != null && data != null) {
                reply.data = GsonUtil.getInstance().fromJson(data, dataType);
            }
            reply.res = new BaseResult(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
        } catch (Exception e) {
            LyLog.e("request " + path + " failed: " + e);
            // msg is read after data is set, so a malformed msg would otherwise leave typed data
            // beside a NET_ERROR result.
            reply.data = null;
            // Some exceptions carry no message; toString then gives at least the exception class.
            reply.res = new BaseResult(NET_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return reply;
    }

    /**
     * What post returns: res is always set; data only on a 200 reply with a data type and a data
     * element.
     */
    private static class Reply<T> {
        BaseResult res;
        T data;
    }

    /** Data of the /order/notify reply. */
    private static class NotifyReply {
        /**
         * Filled by Gson from the reply's data; stays false when the key is absent.
         */
        boolean testOrder;
    }
}
