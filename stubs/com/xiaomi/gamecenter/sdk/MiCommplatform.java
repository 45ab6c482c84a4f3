/*
 * Stand-in for Xiaomi's game center SDK (sign-in and billing are not rebuilt here); only the members
 * that com.syverio.client calls.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Keeps what it is given, so that a test can read it. Login answers with the code that a test set, by default
 * success (0) for one local account; pay answers unpaid (-18003) unless a test's own call sets another code.
 */
public class MiCommplatform {

    public static final int LOGIN_SUCCESS = 0;

    public static final int PAY_UNPAID = -18003;

    private static final MiCommplatform instance = new MiCommplatform();

    private static MiAppInfo appInfo;

    private final MiAccountInfo localAccount = new MiAccountInfo(10001L, "local-session-10001", "local player");

    private int loginCode = LOGIN_SUCCESS;

    private int payCode = PAY_UNPAID;

    private MiBuyInfo lastBuyInfo;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo miAppInfo) {
        appInfo = miAppInfo;
    }

    public static MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(loginCode, loginCode == LOGIN_SUCCESS ? localAccount : null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public MiAccountInfo getLocalAccount() {
        return localAccount;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void setLoginCode(int loginCode) {
        this.loginCode = loginCode;
    }

    public void setPayCode(int payCode) {
        this.payCode = payCode;
    }
}
