/*
 * Receives a payment's outcome, one method per outcome. Each method gets the PayInfo that was
 * charged and a PayResult carrying its code and trade numbers.
 */
package com.syverio.client.api.callback;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;

public interface PayCallBack {

    public void onPaySuccess(PayInfo payInfo, PayResult payResult);

    public void onPayFail(PayInfo payInfo, PayResult payResult);

    public void onPayCancel(PayInfo payInfo, PayResult payResult);

    public void onPayProgress(PayInfo payInfo, PayResult payResult);

    public void onPayOthers(PayInfo payInfo, PayResult payResult);
}
