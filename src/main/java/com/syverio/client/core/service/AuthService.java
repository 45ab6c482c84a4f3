package com.syverio.client.core.service;

import android.text.TextUtils;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

    /**
     * Build the auth info of a channel login that the game hands to its server, and keep it as the auth token.
     */
    public static String authInfo(String token, String uid, String nickName) {
        String[] fields = {"channelId", XGInfo.getChannelId(), "xgAppId", XGInfo.getXGAppId(),
                "planId", XGInfo.getXGPlanId(), "uid", uid, "token", token, "nickName", nickName};
        JSONObject json = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            if (!TextUtils.isEmpty(fields[i + 1])) {
                try {
                    json.put(fields[i], fields[i + 1]);
                } catch (JSONException e) {
                    XGLog.e("when add name:" + fields[i] + " to auth info failed, with->" + e.getMessage());
                }
            }
        }
        String authInfo = json.toString();
        XGInfo.setAuthToken(authInfo);
        return authInfo;
    }
}
