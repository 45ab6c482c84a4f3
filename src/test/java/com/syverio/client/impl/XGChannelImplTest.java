package com.syverio.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.stub.XGServerStub;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XGChannelImplTest {

    /** Each call the channel makes on its callbacks: the method's name followed by its arguments. */
    private final List<List<Object>> calls = new CopyOnWriteArrayList<>();
    private final Object callBack = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{UserCallBack.class, PayCallBack.class, ExitCallBack.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    List<Object> call = new CopyOnWriteArrayList<>();
                    call.add(method.getName());
                    call.addAll(args == null ? Arrays.asList() : Arrays.asList(args));
                    calls.add(call);
                    return null;
                }
            });

    private final MiCommplatform mi = MiCommplatform.getInstance();
    private XGServerStub server;
    private Activity activity;
    private XGChannelImpl channel;

    @Before
    public void setUp() throws Exception {
        server = XGServerStub.start();
        mi.setLoginCode(0);
        mi.setPayCode(MiCommplatform.PAY_UNPAID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new XGChannelImpl();
        channel.setUserCallBack((UserCallBack) callBack);
        channel.onCreate(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PayInfo payInfo(int payAmount) {
        PayInfo payInfo = new PayInfo();
        payInfo.setUid("10001");
        payInfo.setRoleId("role-7");
        payInfo.setRoleName("Aria");
        payInfo.setServerId("s1");
        payInfo.setProductId("gem.60");
        payInfo.setProductName("60 gems");
        payInfo.setProductQuantity(1);
        payInfo.setProductUnitPrice(payAmount);
        payInfo.setTotalAmount(payAmount);
        payInfo.setPayAmount(payAmount);
        payInfo.setGameTradeNo("game-" + payAmount);
        return payInfo;
    }

    /** Runs the main looper, as the device does, until the callbacks have been called count times. */
    private List<Object> awaitCall(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), count, calls.size());
        return calls.get(count - 1);
    }

    private List<Object> pay(int payAmount) throws InterruptedException {
        int count = calls.size() + 1;
        channel.pay(activity, payInfo(payAmount), (PayCallBack) callBack);
        return awaitCall(count);
    }

    private static PayResult result(List<Object> call) {
        return (PayResult) call.get(2);
    }

    private static void assertCall(List<Object> call, String name, int code) {
        assertEquals(call.toString(), name, call.get(0));
        assertEquals(call.toString(), code, call.get(2) instanceof PayResult ? result(call).getCode() : call.get(1));
    }

    private void awaitOrderState(XGServerStub.Order order, String state) throws InterruptedException {
        for (int i = 0; i < 500 && !state.equals(order.state); i++) {
            Thread.sleep(10);
        }
        assertEquals(state, order.state);
    }

    @Test
    public void initGivesMiTheSettingsAndTheOrientation() {
        assertCall(calls.get(0), "onInitSuccess", 200);
        MiAppInfo appInfo = MiCommplatform.getAppInfo();
        assertEquals("2882303761517000001", appInfo.getAppId());
        assertEquals("5901700000001", appInfo.getAppKey());
        assertEquals(ScreenOrientation.vertical, appInfo.getOrientation());

        RuntimeEnvironment.setQualifiers("land");
        channel.onCreate(activity);
        assertCall(calls.get(1), "onInitSuccess", 200);
        assertEquals(ScreenOrientation.horizontal, MiCommplatform.getAppInfo().getOrientation());
    }

    @Test
    public void loginGivesTheAuthInfoOfTheMiAccount() throws Exception {
        channel.login(activity, null);
        List<Object> call = awaitCall(2);
        assertCall(call, "onLoginSuccess", 200);
        JSONObject authInfo = new JSONObject((String) call.get(2));
        assertEquals("mi", authInfo.getString("channelId"));
        assertEquals("10001", authInfo.getString("uid"));
        assertEquals(mi.getLocalAccount().getSessionId(), authInfo.getString("token"));
        assertEquals(mi.getLocalAccount().getNikename(), authInfo.getString("nickName"));
        assertEquals(call.get(2), XGInfo.getAuthToken());
    }

    @Test
    public void loginFailuresAndCancelAreTold() throws Exception {
        mi.setLoginCode(-102);
        channel.login(activity, null);
        assertCall(awaitCall(2), "onLoginFail", 1100);
        mi.setLoginCode(-12);
        channel.login(activity, null);
        assertCall(awaitCall(3), "onLoginCancel", 1200);
        mi.setLoginCode(-18006);
        channel.login(activity, null);
        mi.setLoginCode(-1);
        channel.login(activity, null);
        List<Object> call = awaitCall(4);
        assertCall(call, "onLoginFail", 1100);
        assertEquals("-1", call.get(3));
    }

    @Test
    public void logoutAndSwitchAccountFinishLogout() throws Exception {
        channel.logout(activity, null);
        channel.switchAccount(activity, null);
        assertCall(calls.get(1), "onLogoutFinish", 200);
        assertCall(awaitCall(3), "onLogoutFinish", 200);
    }

    @Test
    public void payCreatesAnXgOrderAndPaysItsAmountInYuanWithMi() throws Exception {
        mi.setPayCode(0);
        List<Object> call = pay(300);

        XGServerStub.Order order = server.orders().get(0);
        assertEquals("300", order.params.get("paidAmount"));
        assertEquals("role-7", order.params.get("roleId"));
        assertEquals("gem.60", order.params.get("productId"));
        assertEquals("game-300", order.params.get("gameTradeNo"));
        assertEquals("mi", order.params.get("channelId"));
        assertEquals(3, mi.getLastBuyInfo().getAmount());
        assertEquals(order.tradeNo, mi.getLastBuyInfo().getCpOrderId());
        assertCall(call, "onPaySuccess", 200);
        assertEquals(order.tradeNo, result(call).getXgTradeNo());
        assertEquals("game-300", result(call).getGameTradeNo());
    }

    @Test
    public void payOfPartOfAYuanFailsWithoutAnOrder() throws Exception {
        assertCall(pay(150), "onPayFail", -1);
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void payCancelledCancelsTheXgOrder() throws Exception {
        mi.setPayCode(-18004);
        assertCall(pay(600), "onPayCancel", 2100);
        awaitOrderState(server.orders().get(0), XGServerStub.CANCELLED);
    }

    @Test
    public void otherMiPayCodesAreTold() throws Exception {
        assertCall(pay(100), "onPayFail", 2000);
        mi.setPayCode(-18006);
        assertCall(pay(100), "onPayProgress", 2080);
        mi.setPayCode(-1);
        assertCall(pay(100), "onPayOthers", 2090);
        assertEquals(3, server.orders().size());
    }

    @Test
    public void orderErrorsFailThePay() throws Exception {
        server.responseKey = "not-the-app-key";
        assertCall(pay(100), "onPayFail", 2010);

        server.stop();
        assertCall(pay(100), "onPayFail", 2010);
    }

    @Test
    public void secondPayWhileTheOrderIsBeingCreatedFails() throws Exception {
        pay(100);
        Thread.sleep(2100);
        channel.pay(activity, payInfo(200), (PayCallBack) callBack);
        channel.pay(activity, payInfo(300), (PayCallBack) callBack);
        assertCall(awaitCall(3), "onPayFail", 2070);
        assertCall(awaitCall(4), "onPayFail", 2000);
        assertEquals(2, server.orders().size());
    }

    @Test
    public void exitLeavesItToTheGame() throws Exception {
        channel.exit(activity, (ExitCallBack) callBack, null);
        assertEquals("onNoChannelExiter", awaitCall(2).get(0));
    }

    @Test
    public void testChannelNotifyMarksTheOrderPaid() throws Exception {
        final List<CreateOrderResponse> responses = new CopyOnWriteArrayList<>();
        OrderService.createOrder(activity, XGInfo.getValue("AppID"), payInfo(100), new OrderCallBack() {
            @Override
            public void onOrderCreated(PayInfo payInfo, CreateOrderResponse response) {
                responses.add(response);
            }
        }, (PayCallBack) callBack);
        for (int i = 0; i < 500 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        OrderService.testChannelNotify(responses.get(0));
        awaitOrderState(server.orders().get(0), XGServerStub.PAID);
        assertEquals("http://localhost:18086/pay/notify/mi/1001", OrderService.getXgPayNotifyUrl());
    }
}
