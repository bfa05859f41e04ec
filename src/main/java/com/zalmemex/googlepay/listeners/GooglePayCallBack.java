/*
 * Defines the callback contract for the Google Play billing flow, with result codes grouped by
 * operation and one method for each stage: init, product query, owned-purchase query, payment and
 * consumption. Several groups reuse 0 and -1, so a code only has meaning together with the
 * callback that delivers it. Implementers receive these codes as the state arguments of
 * onGooglePayInit, onPay and onConsume.
 */
package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalmemex.googlepay.GooglePayInfo;

import java.util.List;

/**
 * GooglePay回调定义
 */
public interface GooglePayCallBack {

    /**
     * GooglePayment初始化结果
     */
    int INIT_SUCCESS = 0;
    int INIT_FAILED = -1;
    int INIT_NOT_SUPPORT = -2;

    /**
     * 支付回调
     */
    int PAY_SUCCESS = 0;
    int PAY_PENDING = 1;
    int PAY_FAILED = -1;
    int PAY_CANCEL = -2;
    int PAY_OWN_PRODUCT = -3;
    /**
     * Set far outside the -3 to 1 range of the other payment codes.
     */
    int PAY_ZL_SDK_ERROR = -1000;

    /**
     * 商品通知消费
     */
    int CONSUME_SUCCESS = 0;
    int CONSUME_FAILED = -1;

    /**
     * 订单通知
     */
    int NOTICE_SUCCESS = 10;
    int NOTICE_FAILED = 11;

    /**
     * googlePayment初始化
     */
    void onGooglePayInit(int state);

    /**
     * @param productDetailsList 查询商品结果
     */
    void onQueryDetailsList(List<ProductDetails> productDetailsList);

    /**
     * @param purchasesList 查询当前所有已购买商品
     */
    void onQueryPurchasedList(List<Purchase> purchasesList);

    /**
     *
     * @param state 支付结果
     */
    void onPay(int state, Purchase purchase, GooglePayInfo googlePayInfo);

    /**
     * 通知消费结果
     * @param purchase 消费的商品
     */
    void onConsume(int state, Purchase purchase);
}
