package com.syverio.client.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.data.utils.MessageSender;
import com.syverio.client.data.utils.NetworkDelay;
import com.syverio.client.data.utils.PingTask;
import com.syverio.client.inner.XGDataMonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class XGDataAgent implements XGDataMonitor {

    private Activity activity;

    /**
     * One timer per flow: init, login, pay and mission. Each is started by a begin call and read
     * by end calls in the matching result callbacks, so a second begin on the same flow before its
     * result arrives acts on the same timer object.
     */
    private XGTimmer initTimmer = new XGTimmer();
    private XGTimmer loginTimmer = new XGTimmer();
    private XGTimmer payTimmer = new XGTimmer();
    private XGTimmer missionTimmer = new XGTimmer();

	private final static String version = "2.0.3";

    public XGDataAgent() {
    	XGLog.i("XG Data start init");
    	XGLog.i("XG Data start over");
    }
    /**
     * Null or empty values are skipped, so the key is left out rather than written as an empty
     * string; a JSONException from put is logged and swallowed, leaving the object unchanged.
     */
    protected static void putString(JSONObject jsob, String name, String value) {
    	if (!TextUtils.isEmpty(value)) {
    		try {
    			jsob.put(name, value);
    		} catch (JSONException e) {
    			XGLog.e("when add name:" + name + ",value:" + value + ",failed, with->" + e.getMessage());
    		}
    	}
    }

    /**
     * A null object is skipped; otherwise the object is nested under the given key rather than
     * merged into the parent.
     */
    protected static void putJson(JSONObject jsob, String name, JSONObject value) {
		if(value != null) {
			try {
				jsob.put(name, value);
			} catch (JSONException e) {
				XGLog.e("when add name:" + name + ",value:" + value + ",failed, with->" + e.getMessage());
			}
		}
	}

    /**
     * Copies the role fields into the top level of jsob under wire names that differ from the
     * getters (uid becomes accountId, zoneId becomes zone, serverId becomes server); each field is
     * written only when non-empty, and a null roleInfo adds nothing.
     */
    public static void putRoleInfo(JSONObject jsob, RoleInfo roleInfo) {
    	if (roleInfo == null) {
    		return;
    	}
        try {
            if (!TextUtils.isEmpty(roleInfo.getUid())) {
                jsob.put("accountId", roleInfo.getUid());
            }
            if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
                jsob.put("roleId", roleInfo.getRoleId());
            }
            if (!TextUtils.isEmpty(roleInfo.getRoleName())) {
                jsob.put("roleName", roleInfo.getRoleName());
            }
            if(!TextUtils.isEmpty(roleInfo.getRoleType())){
            	jsob.put("roleType", roleInfo.getRoleType());
            }
            if(!TextUtils.isEmpty(roleInfo.getZoneId())){
            	jsob.put("zone", roleInfo.getZoneId());
            }
            if(!TextUtils.isEmpty(roleInfo.getZoneName())){
            	jsob.put("zoneName", roleInfo.getZoneName());
            }
            if(!TextUtils.isEmpty(roleInfo.getServerId())){
            	jsob.put("server", roleInfo.getServerId());
            }
            if(!TextUtils.isEmpty(roleInfo.getServerName())) {
            	jsob.put("serverName", roleInfo.getServerName());
            }
            if(!TextUtils.isEmpty(roleInfo.getRoleLevel())){
            	// roleLevel is sent as a number: "12" becomes 12, while a non-numeric value such
            	// as "abc" or " 12" makes Integer.valueOf throw and 0 is written instead.
            	try{
            		jsob.put("roleLevel", Integer.valueOf(roleInfo.getRoleLevel()).intValue());
            	}catch(Exception e){
            		jsob.put("roleLevel", 0);
            	}
            }
            if(!TextUtils.isEmpty(roleInfo.getRoleVipLevel())){
            	jsob.put("roleVipLevel", roleInfo.getRoleVipLevel());
            }
            if(!TextUtils.isEmpty(roleInfo.getGender())){
            	jsob.put("gender", roleInfo.getGender());
            }
        } catch (JSONException e) {
        	XGLog.e("when add roleId:" + roleInfo.getRoleId() + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Unlike putString, this always writes the value, including 0, so an int key is never dropped.
     */
    protected static void putInt(JSONObject jsob, String name, int value) {
        try {
            jsob.put(name, value);
        } catch (JSONException e) {
            XGLog.e("when add name:" + name + ",value:" + value + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Sends a role.level message with the role fields flattened into the top level; ext is omitted
     * when null or empty.
     */
    public void onRoleLevelUp(RoleInfo roleInfo, String ext) {
    	JSONObject jsob = new JSONObject();
        putString(jsob, "msgType", "role.level");
        putRoleInfo(jsob, roleInfo);
        putString(jsob, "ext", ext);
        MessageSender.send(jsob);
    }

    /**
     * Only starts the pay timer; nothing is sent here, and the elapsed value is read later by
     * whichever pay result callback runs.
     */
    public void onPay(Activity activity, PayInfo payInfo, String ext) {
    	payTimmer.begin();
    }

    /**
     * A null payResult returns inside the try before anything is written; code is always written,
     * and the other fields only when non-empty.
     */
    protected static void putPayResult(JSONObject jsob, PayResult payResult) {
        try {
        	if (payResult == null) return;
        	jsob.put("code", payResult.getCode());

       	    	if(!TextUtils.isEmpty(payResult.getMsg())){
       	    		jsob.put("msg", payResult.getMsg());
       	    	}
       	    	if(!TextUtils.isEmpty(payResult.getGameTradeNo())){
        			jsob.put("gameTradeNo", payResult.getGameTradeNo());
        		}
        		if(!TextUtils.isEmpty(payResult.getXgTradeNo())){
        			jsob.put("xgTradeNo", payResult.getXgTradeNo());
        		}
        		if(!TextUtils.isEmpty(payResult.getChannelCode())){
        			jsob.put("channelCode", payResult.getChannelCode());
        		}
        		if(!TextUtils.isEmpty(payResult.getChannelMsg())){
        			jsob.put("channelMsg", payResult.getChannelMsg());
        		}
        } catch (JSONException e) {
            XGLog.e("when send PayResult failed,code:" + payResult.getCode() + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Writes the order fields at the top level of jsob; rechargeChannel comes from XGInfo rather
     * than from payInfo, money is always written, and gold is written only when the product unit
     * string is non-empty.
     */
    protected static void putPayInfo(JSONObject jsob, PayInfo payInfo) {
        if (payInfo == null) {
            return;
        }

        try {
        		if(!TextUtils.isEmpty(payInfo.getZoneId())) {
        			jsob.put("zoneId", payInfo.getZoneId());
        		}
        		if(!TextUtils.isEmpty(payInfo.getServerId())){
        			jsob.put("server", payInfo.getServerId());
        		}
        		if(!TextUtils.isEmpty(payInfo.getUid())){
        			jsob.put("accountId", payInfo.getUid());
        		}
        		if(!TextUtils.isEmpty(payInfo.getRoleId())){
        			jsob.put("roleId", payInfo.getRoleId());
        		}
        		if(!TextUtils.isEmpty(payInfo.getRoleName())){
        			jsob.put("roleName", payInfo.getRoleName());
        		}
        		if(!TextUtils.isEmpty(payInfo.getRoleLevel())){
        			jsob.put("roleLevel", payInfo.getRoleLevel());
        		}
        		if(!TextUtils.isEmpty(payInfo.getRoleVipLevel())) {
        			jsob.put("roleVipLevel", payInfo.getRoleVipLevel());
        		}
        		if(!TextUtils.isEmpty(XGInfo.getChannelId())) {
        			jsob.put("rechargeChannel", XGInfo.getChannelId());
        		}

        		if(!TextUtils.isEmpty(payInfo.getCurrencyName())) {
        			jsob.put("currency", payInfo.getCurrencyName());
        		}
        		jsob.put("money", payInfo.getPayAmount());
        		if(!TextUtils.isEmpty(payInfo.getProductUnit())) {
        			jsob.put("gold", payInfo.getProductQuantity());
        		}
        		if(!TextUtils.isEmpty(payInfo.getPartyName())) {
        			jsob.put("partyName", payInfo.getPartyName());
        		}
        		if(!TextUtils.isEmpty(payInfo.getGameTradeNo())) {
        			jsob.put("gameTradeNo", payInfo.getGameTradeNo());
        		}

        } catch (JSONException e) {
        	XGLog.e("when send PayInfo failed,roleId:" + payInfo.getRoleId() + ",failed, with->" + e.getMessage());
        }
    }

    @Override
    public void onVirtalCurrencyPurchase(RoleInfo roleInfo, int gold, String ext) {
        // buildJSONObject merges the role fields into the top level, drops a null or empty ext and
        // always writes gold as an int.
        JSONObject jsob = buildJSONObject("msgType","virtualcurrency.purchase","roleInfo",roleInfo,"gold",gold,"ext",ext);
        MessageSender.send(jsob);
    }

    @Override
    public void onVirtualCurrencyReward(RoleInfo roleInfo, String gainChannel, int gold, String ext) {
        JSONObject jsob = buildJSONObject("msgType","virtualcurrency.reward","roleInfo",roleInfo, "gainChannel",
                gainChannel, "gold", gold, "ext", ext) ;

        MessageSender.send(jsob);
    }

    @Override
    public void onVirtalCurrencyConsume(RoleInfo roleInfo, String itemName, int gold, String ext) {
        JSONObject jsob = buildJSONObject("msgType","virtualcurrency.consume", "roleInfo",roleInfo, "itemName",
                itemName, "gold", gold, "ext", ext);

        MessageSender.send(jsob);
    }

    @Override
    public void setPingServer(String ping) {
    	// 发包,独立线程，监听Ping包返回信息，获取网络质量
    	NetworkDelay networkDelay = new NetworkDelay(ping) ;
		// The ping result is handled inside PingTask and NetworkDelay; this method returns as soon
		// as the task is started.
		PingTask pingTask = new PingTask(networkDelay) ;
		pingTask.execute() ;
    }

        //生命周期方法,这些必须方法,根据上下文调用
    @Override
    public void onApplicationCreate(Context application) {
        // Starts the init timer that onInitSuccess and onInitFail later end.
        initTimmer.begin();
    }

    @Override
    public void onApplicationAttachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Activity activity) {

        // Calls begin on the init timer a second time, as onApplicationCreate does, and then
        // refreshes the network type before the device.connect message is sent.
        initTimmer.begin();
        MessageSender.refreshNetworkType(activity.getApplicationContext());

        JSONObject jsob = new JSONObject();
        putString(jsob, "msgType", "device.connect");

        MessageSender.send(jsob);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        // Activity start and stop are forwarded to MessageSender; the other lifecycle callbacks
        // here are empty.
        MessageSender.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
        MessageSender.onStop();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    //事件回调
    @Override
    public void onInitFail(int code, String msg, String channelCode) {

        // The timer value is cast to int and passed on; endWithCodeMsgAndChannelCode drops the
        // event if it is negative.
        int timeCost = (int) initTimmer.end();
        endWithCodeMsgAndChannelCode(code, msg, channelCode, "xg_init/fail/" + code, timeCost);
    }

    @Override
    public void onInitSuccess(int code, String msg, String channelCode) {

        int timeCost = (int) initTimmer.end();
        endWithCodeMsgAndChannelCode(code, msg, channelCode, "xg_init/success", timeCost);
    }

    /**
     * Shared tail for init and login results: a negative timeCost is only logged, otherwise a
     * custom event is sent with eventId as its id and timeCost as eventVal. For example,
     * onInitFail(1002, "net", null) gives eventId "xg_init/fail/1002" and body
     * {"code":1002,"msg":"net"}, since the null channelCode is skipped.
     */
    private void endWithCodeMsgAndChannelCode(int code, String msg, String channelCode, String eventId, int timeCost) {
        if (timeCost < 0) {
            XGLog.w("Event:"+ eventId +"timeCost < 0 timeCost:" + timeCost);
        } else  {
            JSONObject eventBody = buildJSONObject("code", code, "msg", msg, "channelCode", channelCode);
            onEvent(null, eventId, null, timeCost, eventBody);
        }
    }

    /**
     * Takes alternating key and value arguments: a null value skips its pair, and a trailing key
     * with no value is ignored. RoleInfo, PayInfo and PayResult values are merged into the top
     * level and their key is unused. For example, ("code", 0, "msg", null, "roleInfo", r) yields
     * {"code":0} plus r's role fields.
     */
    public static JSONObject buildJSONObject(Object ...objects) {
        //后台注重：用这个方法构造,拿到JSONObject直接调用 MessageSender.send(JSONObject).
        JSONObject jsob = new JSONObject();
        if (objects == null) {
            return jsob;
        } else {
            for (int i=0; i < objects.length; i+=2) {
                if (i + 1 < objects.length) {
                    if (objects[i+1] == null) {
                        continue;
                    }
                    // Keys are converted with toString, so any object can serve as a key.
                    String k = objects[i].toString();
                    Object v = objects[i+1];
                    if (v instanceof String) {
                        putString(jsob, k, v.toString());
                    } else if (v instanceof Integer) {
                        putInt(jsob, k, (Integer) v);
                    } else if(v instanceof RoleInfo) {
                        putRoleInfo(jsob, (RoleInfo) v);
                    } else if(v instanceof PayInfo) {
                        putPayInfo(jsob, (PayInfo) v);
                    } else if(v instanceof PayResult) {
                        putPayResult(jsob, (PayResult) v);
                    } else if (v instanceof JSONObject) {
                        putJson(jsob, k, (JSONObject) v);
                    } else {
                        // Any other value type, such as a Long or Boolean, goes straight to
                        // JSONObject.put under its key.
                        try {
                            jsob.put(k, v);
                        } catch (JSONException e) {
                            XGLog.e("when add name:" + k + ",value:" + v + ",failed, with->" + e.getMessage());
                        }
                    }
                }
            }
        }
        return jsob;
    }

    @Override
    public void onLoginSuccess(int code, String authInfo) {
        // Unlike the other result handlers, the body is built before the timer is read; a negative
        // time drops the event after the warning.
        JSONObject eventBody = buildJSONObject("code", code, "authInfo", authInfo);
        String eventId = "xg_login/success";
        int timeCost = (int) loginTimmer.end();
        if (timeCost < 0) {
            XGLog.w("Event:"+ eventId +"timeCost < 0 timeCost:" + timeCost);
        } else  {
            onEvent(null, eventId, null, timeCost, eventBody);
        }
    }

    @Override
    public void onLoginFail(int code, String msg, String channelCode) {

        int timeCost = (int) loginTimmer.end();
        endWithCodeMsgAndChannelCode(code, msg, channelCode, "xg_login/fail/" + code, timeCost);
    }

    @Override
    public void onLoginCancel(int code, String msg) {

        int timeCost = (int) loginTimmer.end();
        // Cancel passes a null channelCode, so the body holds only code and msg.
        endWithCodeMsgAndChannelCode(code, msg, null, "xg_login/cancel", timeCost);
    }

    @Override
    public void onPaySuccess(PayInfo payInfo, PayResult payResult) {

        int timeCost = (int) payTimmer.end();
        // Pay results end the timer started by onPay and report the order and result as a custom
        // event.
        endWithPayInfoAndPayResult(payInfo, payResult, "xg_pay/success", timeCost);
    }

    /**
     * Both objects are merged into one flat body, with payResult written after payInfo, so a
     * gameTradeNo present in both ends up with the payResult value.
     */
    private void endWithPayInfoAndPayResult(PayInfo payInfo, PayResult payResult, String eventId, int timeCost) {
        if (timeCost < 0) {
            XGLog.w("Event:"+ eventId +"timeCost < 0 timeCost:" + timeCost);
        } else  {
            JSONObject eventBody = buildJSONObject("payInfo", payInfo, "payResult", payResult);
            onEvent(null, eventId, null, timeCost, eventBody);
        }
    }

    @Override
    public void onPayFail(PayInfo payInfo, PayResult payResult) {

        int timeCost = (int) payTimmer.end();
        // The result code is part of the event id, for example "xg_pay/fail/3";
        // payResult.getCode() is called here before any null check.
        endWithPayInfoAndPayResult(payInfo, payResult, "xg_pay/fail/" + payResult.getCode(), timeCost);
    }

    @Override
    public void onPayCancel(PayInfo payInfo, PayResult payResult) {

        int timeCost = (int) payTimmer.end();
        endWithPayInfoAndPayResult(payInfo, payResult, "xg_pay/cancel", timeCost);
    }

    @Override
    public void onPayOthers(PayInfo payInfo, PayResult payResult) {

        int timeCost = (int) payTimmer.end();
        // The code is appended directly after "others", so code 7 gives the event id
        // "xg_pay/others7".
        endWithPayInfoAndPayResult(payInfo, payResult, "xg_pay/others" + payResult.getCode(), timeCost);
    }

    @Override
    public void onPayProgress(PayInfo payInfo, PayResult payResult) {

    }

    @Override
    public void doExit() {

    }

    @Override
    public void onNoChannelExiter() {

    }

    //角色事件回调
    @Override
    public void onEnterGame(RoleInfo roleInfo, String ext) {
        // MessageSender is told about the role before the role.login message is sent, with
        // loginFlag fixed to "login".
        MessageSender.onEnterGame(roleInfo);
        JSONObject jsob = buildJSONObject("msgType", "role.login", "roleInfo", roleInfo, "loginFlag", "login", "ext", ext);
        MessageSender.send(jsob);
    }
    @Override
    public void onCreateRole(RoleInfo roleInfo, String ext) {
    }

    @Override
    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, String ext) {

        // Starts the mission timer that onMissionSuccess and onMissionFail end; only one mission
        // is timed at a time per agent.
        missionTimmer.begin();
        JSONObject jsob = buildJSONObject("msgType", "role.mission", "roleInfo", roleInfo, "missionId", missionId,
                "missionName", missionName, "missionFlag", "enter", "ext", ext);
        MessageSender.send(jsob);
    }

    @Override
    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, String ext) {
        // The timer value is divided by 1000 with integer truncation, so 2500 becomes 2, and the
        // result is sent as missionDuration.
        int duration = (int) (missionTimmer.end() / 1000);
        onMissionEndEvent("success",roleInfo,missionId,missionName, duration,ext);
    }

    @Override
    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, String ext) {
        int duration = (int) (missionTimmer.end() / 1000);
        onMissionEndEvent("failed",roleInfo,missionId,missionName, duration,ext);
    }

    /**
     * Shared by success and failure; missionFlag is "success" or "failed", matching the "enter"
     * flag sent at mission begin.
     */
    private void onMissionEndEvent(String missionFlag, RoleInfo roleInfo, String missionId, String missionName, int duration,String ext) {
        JSONObject jsob =  buildJSONObject("msgType", "role.mission","roleInfo", roleInfo,"missionId",missionId,
                "missionName",missionName,"missionFlag",missionFlag,"missionDuration",  duration, "ext",ext);
        MessageSender.send(jsob);
    }

    //自定义事件
    @Override
    public void onEvent(RoleInfo roleInfo, String eventId, String eventCatalog, int eventVal, JSONObject eventBody) {

        // userId stays null without a roleInfo, and buildJSONObject then leaves accountId out.
        String userId = null;
        if (eventBody == null) {
            eventBody = new JSONObject();
        }
        if (roleInfo != null) {
            // The role fields are added to the caller's eventBody object itself, not to a copy,
            // before it is nested under eventBody.
            putRoleInfo(eventBody, roleInfo);
            userId = roleInfo.getUid();
        }
        // eventDesc is omitted when eventCatalog is null or empty; eventVal is always written, and
        // the result handlers pass their timer value in it.
        JSONObject jsob = buildJSONObject("msgType", "custom.event","accountId",userId,"eventId", eventId,
                "eventDesc",eventCatalog,"eventVal", eventVal, "eventBody", eventBody);
        MessageSender.send(jsob);
    }

    @Override
    public void login(Activity activity, String ext) {
        // Only starts the login timer that the login success, fail and cancel callbacks end.
        loginTimmer.begin();
    }

    @Override
    public void onLogoutFinish(int code, String msg) {

        MessageSender.onLogoutFinish();
    }

    @Override
    public void logout(Activity activity, String ext) {
    }

    @Override
    public void onPayFinish(PayInfo payInfo) {

    	// A null payInfo is logged and nothing is sent; otherwise the order fields are flattened
    	// into a role.recharge message.
    	if(payInfo == null){
    		XGLog.e("payInfo is null.");
    		return;
    	}
        JSONObject jsob = buildJSONObject("msgType", "role.recharge", "payInfo", payInfo);
        MessageSender.send(jsob);
    }

    @Override
    public String getVersion() {
        // Returns the fixed version string held in the static field.
        return version;
    }


}
