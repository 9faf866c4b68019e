/*
 * Request body for pincode and subscribe calls.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

public class SubscribeRequest extends BaseSubscribeRequest<SubscribeRequest> {

    public SubscribeRequest() {
    }

    public SubscribeRequest(SubscribeMethod method) {
        super(method);
    }
}
