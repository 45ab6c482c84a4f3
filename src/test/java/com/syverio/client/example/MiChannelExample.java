package com.syverio.client.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.data.XGDataAgent;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.stub.XGServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the part of the game and the XG framework around the Mi channel and the data monitor, on the stand-ins.
 * Run it with: mvn -B test -Dtest=MiChannelExample
 */
@RunWith(RobolectricTestRunner.class)
public class MiChannelExample {

    /** Runs the main looper for a while, as the device would between the game's steps. */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        XGServerStub server = XGServerStub.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        XGChannelImpl channel = new XGChannelImpl();
        XGDataAgent agent = new XGDataAgent();
        channel.setUserCallBack(agent);

        agent.onCreate(activity);
        channel.onCreate(activity);
        agent.onStart(activity);
        agent.login(activity, null);
        channel.login(activity, null);
        idle(200);

        RoleInfo role = new RoleInfo();
        role.setUid("10001");
        role.setRoleId("role-7");
        role.setRoleName("Aria");
        role.setRoleLevel("12");
        agent.onEnterGame(role, null);
        agent.onMissionBegin(role, "m1", "First blood", null);
        idle(1000);
        agent.onMissionSuccess(role, "m1", "First blood", null);

        PayInfo payInfo = new PayInfo();
        payInfo.setUid("10001");
        payInfo.setRoleId("role-7");
        payInfo.setProductId("gem.60");
        payInfo.setProductName("60 gems");
        payInfo.setProductQuantity(1);
        payInfo.setPayAmount(600);
        payInfo.setGameTradeNo("game-600");
        agent.onPay(activity, payInfo, null);
        channel.pay(activity, payInfo, agent);
        idle(1000);
        agent.setPingServer("127.0.0.1");
        channel.exit(activity, agent, null);

        System.out.println("Waiting for the data batches (messages are cached every 5 s, a batch posted every 10 s)");
        for (int i = 0; i < 1200 && !server.batches().toString().contains("network.delay"); i++) {
            idle(100);
        }
        for (XGServerStub.Order order : server.orders()) {
            System.out.println("XG order " + order.tradeNo + " of " + order.params.get("paidAmount") + " fen for "
                    + order.params.get("gameTradeNo") + ": " + order.state);
        }
        for (JSONObject batch : server.batches()) {
            JSONArray content = batch.getJSONArray("content");
            StringBuilder line = new StringBuilder("XG data batch from channel " + batch.getJSONObject("head").get("channel") + ":");
            for (int i = 0; i < content.length(); i++) {
                JSONObject message = content.getJSONObject(i);
                line.append(' ').append(message.has("eventId") ? message.get("eventId") : message.get("msgType"));
            }
            System.out.println(line);
        }
        server.stop();
    }
}
