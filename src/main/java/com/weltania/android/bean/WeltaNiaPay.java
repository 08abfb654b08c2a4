/*
 * Immutable order number and price that the game passes to payment and gets back in the payment
 * callbacks. The price stays as text, and the channel parses it.
 */
package com.weltania.android.bean;

/**
 * 支付信息，价格以分计
 */
public class WeltaNiaPay {

    private final String orderNum;
    private final String productPrice;

    public WeltaNiaPay(String orderNum, String productPrice) {
        this.orderNum = orderNum;
        this.productPrice = productPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getProductPrice() {
        return productPrice;
    }
}
