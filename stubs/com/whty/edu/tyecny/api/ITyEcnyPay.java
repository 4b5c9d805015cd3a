package com.whty.edu.tyecny.api;

/**
 * Stand-in for the WHTY e-CNY pay SDK's pay entry (not served): a payment service, not rebuilt.
 */
public interface ITyEcnyPay {

    void pay(String orderStr, IPayCallback callback);
}
