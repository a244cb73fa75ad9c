/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.client.model;

/** What billing answers for an order. */
public class PayResultModel {

    private final String orderId;

    public PayResultModel(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
