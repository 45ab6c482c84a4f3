/*
 * Outcome of one payment, handed to PayCallBack together with the PayInfo. Code, message and the
 * game's trade number are always supplied. The XG trade number and the channel code and message
 * may be null. Only code and msg can change after construction.
 */
package com.syverio.client.api.entity;

public class PayResult {

    private int code;

    private String msg;

    private String gameTradeNo;

    private String xgTradeNo;

    private String channelCode;

    private String channelMsg;

    /**
     * For results with no XG or channel detail; the last three fields stay null.
     */
    public PayResult(int code, String msg, String gameTradeNo) {
        this(code, msg, gameTradeNo, null, null, null);
    }

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo, String channelCode, String channelMsg) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.xgTradeNo = xgTradeNo;
        this.channelCode = channelCode;
        this.channelMsg = channelMsg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public String getXgTradeNo() {
        return xgTradeNo;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelMsg() {
        return channelMsg;
    }
}
