/*
 * Payment request from the page: the order number goes to the pay call and the result is appended
 * to forwardurl as a payResult query parameter before that URL is loaded.
 */
package com.telvolio.webapp.modes;

/**
 * 支付请求：订单号与支付结果的返回链接
 */
public class PayModel {
    private String orderNo;
    private String forwardurl;

    public String getOrderNo() {
        return orderNo;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }
}
