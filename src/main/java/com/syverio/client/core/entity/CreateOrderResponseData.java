package com.syverio.client.core.entity;

public class CreateOrderResponseData {

    private String channelAppId;

    private String xgAppId;

    private String channelId;

    private String planId;

    private String uid;

    private String tradeNo;

    private String channelTradeNo;

    private String prepayId;

    private String nonceStr;

    private String customInfo;

    private String gameTradeNo;

    private String tokenUrl;

    private String submitTime;

    private String sign;

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public void setXgAppId(String xgAppId) {
        this.xgAppId = xgAppId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setChannelTradeNo(String channelTradeNo) {
        this.channelTradeNo = channelTradeNo;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setGameTradeNo(String gameTradeNo) {
        this.gameTradeNo = gameTradeNo;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
