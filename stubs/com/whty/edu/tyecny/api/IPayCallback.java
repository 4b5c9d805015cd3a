package com.whty.edu.tyecny.api;

/**
 * Stand-in for the WHTY e-CNY pay SDK's result callback (not served).
 */
public interface IPayCallback {

    void onResult(String ret);
}
