/*
 * Receives init, login and logout outcomes. XGChannel keeps one through setUserCallBack, and
 * XGDataMonitor extends this interface.
 */
package com.syverio.client.api.callback;

public interface UserCallBack {

    public void onInitSuccess(int code, String msg, String channelCode);

    public void onInitFail(int code, String msg, String channelCode);

    public void onLoginSuccess(int code, String authInfo);

    public void onLoginFail(int code, String msg, String channelCode);

    public void onLoginCancel(int code, String msg);

    public void onLogoutFinish(int code, String msg);
}
