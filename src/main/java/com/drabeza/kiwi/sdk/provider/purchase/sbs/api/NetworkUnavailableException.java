package com.drabeza.kiwi.sdk.provider.purchase.sbs.api;

/**
 * No response could be had from the server, because the device is offline or the call failed.
 */
public class NetworkUnavailableException extends Exception {
}
