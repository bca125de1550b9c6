/*
 * Stand-in for the maker's pay and sign-in SDK (not available here): an order handed to ZenvoNoSDK.pay.
 */
package com.zenvono.pay.entity;

public class OrderInfo {

    public final String orderId;
    public final String amount;
    public final String subject;
    public final String body;

    public OrderInfo(String orderId, String amount, String subject, String body) {
        this.orderId = orderId;
        this.amount = amount;
        this.subject = subject;
        this.body = body;
    }
}
