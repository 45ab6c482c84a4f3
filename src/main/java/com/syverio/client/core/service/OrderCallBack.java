/*
 * Callback that receives the payment info together with the response from creating an order.
 */
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {

    public void onOrderCreated(PayInfo payInfo, CreateOrderResponse createOrderResponse);
}
