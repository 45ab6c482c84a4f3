/*
 * Holds the code, message and data of an order-creation response as a mutable bean, and offers a
 * shortcut to the trade number nested in the data.
 */
package com.syverio.client.core.entity;

public class CreateOrderResponse {

    public static final String CODE_SUCCESS = "0";

    private String code;

    private CreateOrderResponseData data;

    private String msg;

    public String getCode() {
        return code;
    }

    public CreateOrderResponseData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns null instead of throwing when no data object was set.
     */
    public String getTradeNo() {
        return data == null ? null : data.getTradeNo();
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(CreateOrderResponseData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
