package com.zalmemex.googlepay;

/**
 * The game's side of one purchase, handed back with GooglePayCallBack.onPay.
 */
public class GooglePayInfo {
}
