package com.syverio.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.impl.XGChannelImpl;
import com.syverio.stub.XGServerStub;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XGDataAgentTest {

    /** The message sender is one for the process: it caches in the folder of the first test's application. */
    private static File senderDir;

    private XGServerStub server;
    private Activity activity;
    private XGChannelImpl channel;
    private final XGDataAgent agent = new XGDataAgent();

    @Before
    public void setUp() throws Exception {
        server = XGServerStub.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (senderDir == null) {
            senderDir = activity.getDir("syverio-data", Context.MODE_PRIVATE);
        }
        channel = new XGChannelImpl();
        channel.setUserCallBack(agent);
        agent.onCreate(activity);
        channel.onCreate(activity);
        agent.onStart(activity);
    }

    @After
    public void tearDown() {
        agent.onStop(activity);
        channel.logout(activity, null);
        server.stop();
    }

    private static RoleInfo role() {
        RoleInfo role = new RoleInfo();
        role.setUid("10001");
        role.setRoleId("role-7");
        role.setRoleName("Aria");
        role.setServerId("s1");
        role.setRoleLevel("12");
        return role;
    }

    private List<JSONObject> messages() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject batch : server.batches()) {
            JSONArray content = batch.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                messages.add(content.getJSONObject(i));
            }
        }
        return messages;
    }

    /** Waits, as long as the sender's batches take, for a message whose key has that value. */
    private JSONObject awaitMessage(String key, String value) throws Exception {
        for (int i = 0; i < 1500; i++) {
            for (JSONObject message : messages()) {
                if (value.equals(message.optString(key))) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        fail("no message with " + key + "=" + value + " in " + messages());
        return null;
    }

    @Test
    public void eventsReachTheDataServerInSignedBatches() throws Exception {
        agent.login(activity, null);
        channel.login(activity, null);
        RoleInfo role = role();
        agent.onEnterGame(role, "burst");
        agent.onRoleLevelUp(role, "burst");
        agent.onMissionBegin(role, "m1", "First blood", "burst");
        agent.onMissionSuccess(role, "m1", "First blood", "burst");
        agent.onVirtalCurrencyPurchase(role, 60, "burst");
        agent.onEvent(role, "shop.open", "ui", 1, new JSONObject().put("tab", "gems"));
        PayInfo payInfo = new PayInfo();
        payInfo.setRoleId("role-7");
        payInfo.setPayAmount(600);
        payInfo.setRoleVipLevel("3");
        payInfo.setProductUnit("gem");
        payInfo.setProductQuantity(60);
        agent.onPayFinish(payInfo);

        JSONObject recharge = awaitMessage("msgType", "role.recharge");
        assertEquals(600, recharge.getInt("money"));
        assertEquals(60, recharge.getInt("gold"));
        JSONObject head = server.batches().get(0).getJSONObject("head");
        assertEquals("mi", head.getString("channel"));
        assertEquals("1001", head.getString("appId"));
        assertEquals("android", head.getString("os"));
        awaitMessage("msgType", "device.connect");
        assertEquals("role-7", awaitMessage("msgType", "role.login").getString("roleId"));
        assertEquals(12, awaitMessage("msgType", "role.level").getInt("roleLevel"));
        assertEquals("m1", awaitMessage("missionFlag", "enter").getString("missionId"));
        assertTrue(awaitMessage("missionFlag", "success").has("missionDuration"));
        assertEquals(60, awaitMessage("msgType", "virtualcurrency.purchase").getInt("gold"));
        JSONObject event = awaitMessage("eventId", "shop.open");
        assertEquals("gems", event.getJSONObject("eventBody").getString("tab"));
        assertEquals("10001", event.getString("accountId"));
        JSONObject login = awaitMessage("eventId", "xg_login/success");
        assertEquals("custom.event", login.getString("msgType"));
        assertEquals(200, login.getJSONObject("eventBody").getInt("code"));
        assertEquals(login.getJSONObject("eventBody").getString("authInfo"), login.getString("xgAuthToken"));
        int burstBatches = 0;
        for (JSONObject batch : server.batches()) {
            burstBatches += batch.toString().contains("\"ext\":\"burst\"") ? 1 : 0;
        }
        assertTrue("the 5 messages sent at once came in " + burstBatches + " batches", burstBatches <= 2);
    }

    @Test
    public void heartbeatGoesOutWhenARoleEntersTheGame() throws Exception {
        agent.onEnterGame(role(), null);
        JSONObject heartbeat = awaitMessage("eventId", "device.heartbeat");
        assertEquals("custom.event", heartbeat.getString("msgType"));
        assertEquals("role-7", heartbeat.getString("roleId"));
        assertEquals("10001", heartbeat.getString("accountId"));
    }

    @Test
    public void heartbeatsQueuedBehindAHangingPostAreAllSent() throws Exception {
        server.stop();
        ServerSocket hanging = new ServerSocket(new URL(XGInfo.getXGDataUrl()).getPort(), 50,
                InetAddress.getLoopbackAddress());
        RoleInfo role = role();
        role.setRoleName("Queued");
        for (int i = 0; i < 150; i++) {
            agent.onEnterGame(role, null);
            agent.onLogoutFinish(0, null);
        }
        hanging.close();
        Thread.sleep(2000);
        server = XGServerStub.start();
        int sent = 0;
        for (int i = 0; i < 600 && sent < 150; i++) {
            Thread.sleep(100);
            sent = 0;
            for (JSONObject message : messages()) {
                sent += "Queued".equals(message.optString("roleName"))
                        && "device.heartbeat".equals(message.optString("eventId")) ? 1 : 0;
            }
        }
        assertEquals(150, sent);
    }

    @Test
    public void pingReportsTheNetworkDelay() throws Exception {
        agent.setPingServer("127.0.0.1");
        agent.setPingServer("no-such-host.invalid");
        assertTrue(awaitMessage("serverHost", "127.0.0.1").getBoolean("isPingPassed"));
        JSONObject lost = awaitMessage("serverHost", "no-such-host.invalid");
        assertFalse(lost.getBoolean("isPingPassed"));
        assertEquals(100, lost.getInt("lostPackage"));
    }

    @Test
    public void failedPostIsKeptAndSentAgain() throws Exception {
        server.stop();
        agent.onEvent(null, "offline.event", null, 0, null);
        boolean kept = false;
        for (int i = 0; i < 1500 && !kept; i++) {
            Thread.sleep(100);
            for (File file : senderDir.listFiles()) {
                try {
                    kept |= file.getName().startsWith("resend_")
                            && new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("offline.event");
                } catch (Exception e) {
                    // taken by the sender meanwhile
                }
            }
        }
        assertTrue("no resend_ file holds the event", kept);
        server = XGServerStub.start();
        awaitMessage("eventId", "offline.event");
    }
}
