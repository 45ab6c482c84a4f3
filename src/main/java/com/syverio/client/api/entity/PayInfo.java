/*
 * Mutable holder of one payment order. The game fills it with setters and passes it to
 * XGChannel.pay, and it comes back in each PayCallBack method and in XGDataMonitor.onPayFinish.
 * Role, zone and product details are strings, including levels and the currency balance. Quantity,
 * unit price, total and paid amount are ints that start at 0. No setter validates, converts or
 * derives anything, so nulls and arbitrary strings pass through unchanged.
 */
package com.syverio.client.api.entity;

public class PayInfo {

    /**
     * PayInfo and RoleInfo each carry their own uid; nothing here ties the two objects together.
     */
    private String uid;

    private String zoneId;

    private String serverId;

    private String roleId;

    private String roleName;

    /**
     * Kept as a String, like roleVipLevel, so the level is passed on as given and never parsed.
     */
    private String roleLevel;

    private String roleVipLevel;

    private String partyName;

    /**
     * A string as well; no code here turns it into a number or checks it against currencyName.
     */
    private String virtualCurrencyBalance;

    private String currencyName;

    private String productId;

    private String productName;

    private String productDesc;

    private String productUnit;

    /**
     * Free text carried with the order; nothing in this class reads it or limits its length.
     */
    private String customInfo;

    /**
     * The game's own order number. PayResult carries a field of the same name, so a result can be
     * matched back to this order.
     */
    private String gameTradeNo;

    private String gameCallbackUrl;

    /**
     * Like the other int fields, this is 0 until set, and its setter accepts negative values.
     */
    private int productQuantity;

    private int productUnitPrice;

    /**
     * Not computed from quantity and unit price. A caller who wants 3 units at 600 to total 1800
     * must set 1800 here itself.
     */
    private int totalAmount;

    /**
     * Kept separately from totalAmount, and nothing in this class makes the two agree.
     */
    private int payAmount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getVirtualCurrencyBalance() {
        return virtualCurrencyBalance;
    }

    public void setVirtualCurrencyBalance(String virtualCurrencyBalance) {
        this.virtualCurrencyBalance = virtualCurrencyBalance;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public void setGameTradeNo(String gameTradeNo) {
        this.gameTradeNo = gameTradeNo;
    }

    public String getGameCallbackUrl() {
        return gameCallbackUrl;
    }

    public void setGameCallbackUrl(String gameCallbackUrl) {
        this.gameCallbackUrl = gameCallbackUrl;
    }

    public int getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(int productQuantity) {
        this.productQuantity = productQuantity;
    }

    public int getProductUnitPrice() {
        return productUnitPrice;
    }

    public void setProductUnitPrice(int productUnitPrice) {
        this.productUnitPrice = productUnitPrice;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }
}
