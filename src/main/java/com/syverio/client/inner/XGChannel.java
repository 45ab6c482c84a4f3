/*
 * Base for channel integrations. A subclass names its channel and implements login, account
 * switch, logout, pay and exit. It reports user results through mUserCallBack and payment results
 * through the PayCallBack passed to pay. onCreate is what calls XGInfo.init, so it must run before
 * anything reads XGInfo.
 */
package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGInfo;

/**
 * A channel that the XG framework loads: it logs the player in and takes payments through the channel's SDK.
 */
public abstract class XGChannel {

    /**
     * Null until setUserCallBack is called; a subclass must ensure it is set before reporting
     * through it.
     */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    public void onCreate(Activity activity) {
        // Calls the subclass's getChannelId here, so that method must not depend on state the
        // subclass sets up later.
        XGInfo.init(activity, getChannelId());
    }

    public abstract String getChannelId();

    public abstract void login(Activity activity, String extra);

    public abstract void switchAccount(Activity activity, String extra);

    public abstract void logout(Activity activity, String extra);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    public abstract void exit(Activity activity, ExitCallBack exitCallBack, String extra);
}
