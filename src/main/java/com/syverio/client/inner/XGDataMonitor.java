/*
 * Interface a data monitor implements to follow the game. It inherits every user, pay and exit
 * callback, so it can be given the same outcomes the game receives. It adds hooks for application
 * and activity lifecycle, login and logout requests, role creation and entry, missions, virtual
 * currency, custom events and payment completion. setPingServer and getVersion pass a setting in
 * and report a value out.
 */
package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;

import org.json.JSONObject;

/**
 * The data monitor that the XG framework loads: it gets the game's results and events and reports them.
 */
public interface XGDataMonitor extends UserCallBack, PayCallBack, ExitCallBack {

    /**
     * The application hooks take a Context, not an Activity. Android calls attachBaseContext
     * before the application's onCreate.
     */
    public void onApplicationCreate(Context application);

    public void onApplicationAttachBaseContext(Context base);

    public void onCreate(Activity activity);

    public void onDestroy(Activity activity);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

    public void onStart(Activity activity);

    public void onRestart(Activity activity);

    public void onStop(Activity activity);

    public void onNewIntent(Activity activity, Intent intent);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void login(Activity activity, String ext);

    public void logout(Activity activity, String ext);

    public void onEnterGame(RoleInfo roleInfo, String ext);

    public void onCreateRole(RoleInfo roleInfo, String ext);

    public void onMissionBegin(RoleInfo roleInfo, String missionId, String missionName, String ext);

    public void onMissionSuccess(RoleInfo roleInfo, String missionId, String missionName, String ext);

    public void onMissionFail(RoleInfo roleInfo, String missionId, String missionName, String ext);

    /**
     * Currency amounts are ints, while RoleInfo levels are strings.
     */
    public void onVirtalCurrencyPurchase(RoleInfo roleInfo, int gold, String ext);

    public void onVirtualCurrencyReward(RoleInfo roleInfo, String gainChannel, int gold, String ext);

    public void onVirtalCurrencyConsume(RoleInfo roleInfo, String itemName, int gold, String ext);

    /**
     * eventVal is an int and eventBody is an arbitrary JSONObject; this interface enforces no
     * schema.
     */
    public void onEvent(RoleInfo roleInfo, String eventId, String eventCatalog, int eventVal, JSONObject eventBody);

    /**
     * Takes only the PayInfo, with no PayResult, unlike the inherited PayCallBack methods.
     */
    public void onPayFinish(PayInfo payInfo);

    public void setPingServer(String ping);

    public String getVersion();
}
