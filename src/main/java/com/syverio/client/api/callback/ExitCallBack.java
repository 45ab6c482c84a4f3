/*
 * Two exit callbacks, passed to XGChannel.exit and extended by XGDataMonitor.
 */
package com.syverio.client.api.callback;

public interface ExitCallBack {

    public void onNoChannelExiter();

    public void doExit();
}
