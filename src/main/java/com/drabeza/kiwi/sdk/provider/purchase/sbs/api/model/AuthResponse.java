package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

/**
 * Answer to the auth (pincode) request: PINCODE_SENT_SUCCESSFULLY when the SMS was sent.
 */
public class AuthResponse extends BaseSubscribeResponse<AuthResponse> {
}
