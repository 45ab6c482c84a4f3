/*
 * Builds signed HTTP GET requests to a payment server that create, cancel and test-notify orders,
 * and turns the create-order reply into a CreateOrderResponse. createOrder throttles calls through
 * two static fields shared by every caller. It builds the query with getCreateOrderUrl and, when
 * the HTTP callback fires, passes the status and body to process on the activity's UI thread.
 * process checks the HTTP status, the reply code and a signature recomputed over the reply's data
 * object, then calls either PayCallBack.onPayFail or OrderCallBack.onOrderCreated. cancelOrder and
 * testChannelNotify send their requests and only log the outcome.
 */
package com.syverio.client.core.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.JSONUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.entity.CreateOrderResponseData;
import com.syverio.client.core.utils.SignUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderService {

    /**
     * Key that getXgPayNotifyUrl looks up in XGInfo's values.
     */
    private static final String PARAM_XG_PAY_NOTIFY_URL = "xgPayNotifyUrl";

    /**
     * Set true when a create-order request is sent and cleared when its HTTP callback arrives;
     * being static, it is shared by all callers.
     */
    private static AtomicBoolean isCreating = new AtomicBoolean(false);
    /**
     * Time in milliseconds of the last accepted createOrder call, first set when the class loads;
     * only createOrder reads and updates it.
     */
    private static long lastTime = System.currentTimeMillis();

    /**
     * Appends the pair only when value is neither null nor empty, so optional fields are left out
     * of the query entirely.
     */
    private static void addParam(List<NameValuePair> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    /**
     * Sends a signed cancel request for the order's trade number without telling the caller the
     * result: the reply is only logged, and an exception while building the URL or starting the
     * request is caught and logged.
     */
    public static void cancelOrder(CreateOrderResponse createOrderResponse) {
        try {
            String url = getCancelOrderUrl(createOrderResponse);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int code, String data) {
                    if(code != 200) {
                        XGLog.e("cancel order failed, server response code is " + code);
                    } else {
                        XGLog.i("cancel order finish, server response data is " + data);
                    }
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to cancel order", e);
        }
    }

    /**
     * Same as the six-argument overload with no xgCustomInfo, so that parameter is not sent.
     */
    public static void createOrder(Activity activity, String channelAppId, PayInfo payInfo, OrderCallBack orderCallback, PayCallBack payCallback) {
        createOrder(activity, channelAppId, payInfo, orderCallback, payCallback, null);
    }

    /**
     * A throttle rejection or a failure while building the request is reported to payCallback
     * right away on the calling thread; otherwise process runs later on the activity's UI thread
     * once the HTTP reply comes back.
     */
    public static void createOrder(final Activity activity, String channelAppId, final PayInfo payInfo, final OrderCallBack orderCallback, final PayCallBack payCallback, String xgCustomInfo) {
        try {
            // Example of the throttle: an accepted call at 10000 ms sets lastTime; a second call
            // at 11500 ms while the first reply is pending gives 1500 and fails with 2070; the
            // same call at 12500 ms gives 2500 and goes ahead even though isCreating is still
            // true.
            long nowTime = System.currentTimeMillis();
            long sinceLastTime = nowTime - lastTime;
            // reject a new order while another one is still being created
            if (isCreating.get() && sinceLastTime <= 2000) {
                payCallback.onPayFail(payInfo, new PayResult(2070, "Pay failed : order create too frequently", payInfo.getGameTradeNo()));
                return;
            }
            // Both fields are updated before the URL is built, so the throttle window starts from
            // this call.
            isCreating.set(true);
            lastTime = nowTime;
            String url = getCreateOrderUrl(channelAppId, payInfo, xgCustomInfo);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(final int code, final String data) {
                    // Cleared on the HTTP callback's thread before process is queued, so a new
                    // order may be accepted before the previous reply is handled.
                    isCreating.set(false);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            process(code, data, payInfo, payCallback, orderCallback);
                        }
                    });

                }
            });
        } catch (Exception e) {
            // Covers exceptions from building the URL or starting the request; the exception's
            // message is passed on under code 2010.
            payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e.getMessage(), payInfo.getGameTradeNo()));
        }
    }

    /**
     * Needs a non-null createOrderResponse with non-null data, since the trade number is read
     * through getData(); otherwise the NullPointerException is caught and logged by cancelOrder.
     */
    private static String getCancelOrderUrl(CreateOrderResponse createOrderResponse) throws Exception {
        List<NameValuePair> params = new LinkedList<>();
        addParam(params, "type", "cancel-order");
        addParam(params, "tradeNo", createOrderResponse.getData().getTradeNo());
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        // SignUtils turns the params, including the ts timestamp, into the signed query string;
        // the channel id and app id also go into the path.
        String query = SignUtils.generateSignRequestContent(params);

        return MessageFormat.format("{0}/pay/cancel-order/{1}/{2}?{3}", getRechargeUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId(), query);
    }

    /**
     * Collects player, role, product and device fields from payInfo and XGInfo; addParam drops
     * null or empty strings, so the signed query holds only fields that have values.
     */
    private static String getCreateOrderUrl(String channelAppId, PayInfo payInfo, String xgCustomInfo) throws Exception {
        List<NameValuePair> params = new LinkedList<>();
        addParam(params, "type", "create-order");
        addParam(params, "channelAppId", channelAppId);
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "uid", payInfo.getUid());
        addParam(params, "zoneId", payInfo.getZoneId());
        addParam(params, "serverId", payInfo.getServerId());
        addParam(params, "roleId", payInfo.getRoleId());
        addParam(params, "roleName", payInfo.getRoleName());
        addParam(params, "roleLevel", payInfo.getRoleLevel());
        addParam(params, "roleVipLevel", payInfo.getRoleVipLevel());
        addParam(params, "currencyName", payInfo.getCurrencyName());
        addParam(params, "productId", payInfo.getProductId());
        addParam(params, "productName", payInfo.getProductName());
        addParam(params, "productDesc", payInfo.getProductDesc());
        // These four amounts are always present because String.valueOf never yields an empty
        // string.
        addParam(params, "productQuantity", String.valueOf(payInfo.getProductQuantity()));
        addParam(params, "productUnitPrice", String.valueOf(payInfo.getProductUnitPrice()));
        addParam(params, "totalAmount", String.valueOf(payInfo.getTotalAmount()));
        addParam(params, "paidAmount", String.valueOf(payInfo.getPayAmount()));
        addParam(params, "customInfo", payInfo.getCustomInfo());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "buildNumber", XGInfo.getXGBuildNumber());
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        addParam(params, "deviceBrand", Build.BRAND);
        addParam(params, "deviceModel", Build.MODEL);
        addParam(params, "gameTradeNo", payInfo.getGameTradeNo());
        addParam(params, "gameCallbackUrl", payInfo.getGameCallbackUrl());
        addParam(params, "tokenId", XGInfo.getAuthToken());
        if(xgCustomInfo!=null) {
            addParam(params, "xgCustomInfo", xgCustomInfo);
        }

        String query = SignUtils.generateSignRequestContent(params);

        return MessageFormat.format("{0}/pay/create-order/{1}/{2}?{3}", getRechargeUrl(), XGInfo.getChannelId(), XGInfo.getXGAppId(), query);
    }

    /**
     * Returns the configured recharge base URL, replaced by a fixed alternative only when the
     * channel id is yingyongbao and the configured URL contains pay.example. The configured URL
     * must be non-null, since contains is called on it.
     */
    private static String getRechargeUrl() {
        String url = XGInfo.getXGRechargeUrl();
        if ("yingyongbao".equals(XGInfo.getChannelId()) && url.contains("pay.example")) {
            url = "https://pay2.example";
        }
        return url;
    }

    /**
     * Recomputes the signature over every key of the reply's data object, including keys that are
     * not copied into CreateOrderResponseData. It skips the sign key itself and any key whose
     * string value is null or empty, then delegates to SignUtils.getSign.
     */
    private static String getSign(JSONObject data) throws Exception {

        List<NameValuePair> params = new LinkedList<>();
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = JSONUtils.getString(data, key);
            if ("sign".equals(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            params.add(new BasicNameValuePair(key, value));
        }

        return SignUtils.getSign(params);
    }

    /**
     * Unlike the cancel URL, the trade number comes from createOrderResponse.getTradeNo rather
     * than from its data object, and only the app id goes into the path.
     */
    private static String getTestChannelNotifyUrl(CreateOrderResponse createOrderResponse) throws Exception {
        List<NameValuePair> params = new LinkedList<>();
        addParam(params, "type", "testchannel-notify");
        addParam(params, "xgAppId", XGInfo.getXGAppId());
        addParam(params, "planId", XGInfo.getXGPlanId());
        addParam(params, "channelId", XGInfo.getChannelId());
        addParam(params, "deviceId", XGInfo.getXGDeviceId());
        addParam(params, "tradeNo", createOrderResponse.getTradeNo());
        addParam(params, "ts", SignUtils.SIMPLE_DATE_FORMAT.format(new Date()));

        String query = SignUtils.generateSignRequestContent(params);

        return MessageFormat.format("{0}/pay/testchannel-notify/{1}?{2}", getRechargeUrl(), XGInfo.getXGAppId(), query);
    }

    /**
     * Returns whatever XGInfo holds under xgPayNotifyUrl; none of the requests built here uses it.
     */
    public static String getXgPayNotifyUrl() {
        return XGInfo.getValue(PARAM_XG_PAY_NOTIFY_URL);
    }

    /**
     * Each failure reports code 2010 to payCallback and returns. orderCallback is called only once
     * the HTTP status is 200, the reply code matches CODE_SUCCESS, the fields are read without an
     * exception and the signature matches.
     */
    private static void process(final int httpCode, final String data, PayInfo payInfo, PayCallBack payCallback, OrderCallBack orderCallback) {
        if (httpCode != 200) {
            XGLog.e("sdkserver http code is not correct, http code is " + httpCode);
            payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, http code is " + httpCode, payInfo.getGameTradeNo()));
            return;
        }

        JSONObject jsonObjectData = null;
        final CreateOrderResponse createOrderResponse;
        try {
            // Malformed JSON throws here; the catch below reports it and logs the raw body.
            JSONObject jsonObject = new JSONObject(data);
            String code = JSONUtils.getString(jsonObject, "code");
            if (!CreateOrderResponse.CODE_SUCCESS.equals(code)) {
                XGLog.e("sdkserver response code is not correct, response is " + data);
                payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, response code is " + code, payInfo.getGameTradeNo()));
                return;
            }
            // optJSONObject returns null when data is missing or is not an object; JSONUtils then
            // reads each field from it.
            jsonObjectData = jsonObject.optJSONObject("data");
            CreateOrderResponseData createOrderResponseData = new CreateOrderResponseData();
            createOrderResponseData.setChannelAppId(JSONUtils.getString(jsonObjectData, "channelAppId"));
            createOrderResponseData.setXgAppId(JSONUtils.getString(jsonObjectData, "xgAppId"));
            createOrderResponseData.setChannelId(JSONUtils.getString(jsonObjectData, "channelId"));
            createOrderResponseData.setPlanId(JSONUtils.getString(jsonObjectData, "planId"));
            createOrderResponseData.setUid(JSONUtils.getString(jsonObjectData, "uid"));
            createOrderResponseData.setTradeNo(JSONUtils.getString(jsonObjectData, "tradeNo"));
            createOrderResponseData.setChannelTradeNo(JSONUtils.getString(jsonObjectData, "channelTradeNo"));
            createOrderResponseData.setPrepayId(JSONUtils.getString(jsonObjectData, "prepayId"));
            createOrderResponseData.setNonceStr(JSONUtils.getString(jsonObjectData, "nonceStr"));
            createOrderResponseData.setCustomInfo(JSONUtils.getString(jsonObjectData, "customInfo"));
            createOrderResponseData.setGameTradeNo(JSONUtils.getString(jsonObjectData, "gameTradeNo"));
            createOrderResponseData.setTokenUrl(JSONUtils.getString(jsonObjectData, "tokenUrl"));
            createOrderResponseData.setSubmitTime(JSONUtils.getString(jsonObjectData, "submitTime"));
            createOrderResponseData.setSign(JSONUtils.getString(jsonObjectData, "sign"));

            // Built only after every data field has been read, so createOrderResponse is assigned
            // on every path that reaches the signature check.
            createOrderResponse = new CreateOrderResponse();
            createOrderResponse.setCode(code);
            createOrderResponse.setMsg(JSONUtils.getString(jsonObject, "msg"));
            createOrderResponse.setData(createOrderResponseData);
        } catch (Exception e) {
            XGLog.e("parse sdkserver ret failed, data = " + data, e);
            payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, " + e, payInfo.getGameTradeNo()));
            return;
        }

        // verify the server's signature over the returned data
        try {
            String sign = getSign(jsonObjectData);
            // A null sign in the reply makes this equals call throw NullPointerException, which
            // the catch reports as a sign generation error rather than a mismatch.
            if (!createOrderResponse.getData().getSign().equals(sign)) {
                XGLog.e("create order failed, the sign of sdkserver response is not correct");
                payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, sign verify failed", payInfo.getGameTradeNo()));
                return;
            }
        } catch (Exception e) {
            XGLog.e("create order failed, generate sign failed", e);
            payCallback.onPayFail(payInfo, new PayResult(2010, "[XG]order created failed, generate sign error", payInfo.getGameTradeNo()));
            return;
        }
        // On success the caller receives the parsed response and can continue the payment.
        orderCallback.onOrderCreated(payInfo, createOrderResponse);
    }

    /**
     * Sends a signed test-channel notify request for the given order; as in cancelOrder, the reply
     * and any exception are only logged.
     */
    public static void testChannelNotify(CreateOrderResponse createOrderResponse) {
        try {
            String url = getTestChannelNotifyUrl(createOrderResponse);
            HttpUtils.executeHttpGet(url, true, new IHttpExecuteCallback() {
                @Override
                public void callback(int code, String data) {
                    if(code != 200) {
                        XGLog.e("notify pay result for test channel failed, server response code is " + code);
                    } else {
                        XGLog.i("notify pay result for test channel failed, server response data is " + data);
                    }
                }
            });
        } catch (Exception e) {
            XGLog.e("fail to notify pay result for test channel", e);
        }
    }
}
