package com.drabeza.kiwi.sdk.provider.purchase.sbs.api;

/**
 * The pincode SMS did not arrive within the time given.
 */
public class TimeoutWaitingPinCodeException extends Exception {
}
