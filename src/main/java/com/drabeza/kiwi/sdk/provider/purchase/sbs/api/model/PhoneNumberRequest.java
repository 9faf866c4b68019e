package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model;

/**
 * Which msisdn proxy to ask, and whether it reads the number from the carrier's header or from a
 * parameter.
 */
public class PhoneNumberRequest {

    private boolean byHeader;
    private String proxyEndpoint;

    public PhoneNumberRequest withByHeader(boolean byHeader) {
        this.byHeader = byHeader;
        return this;
    }

    public PhoneNumberRequest withProxyEndpoint(String proxyEndpoint) {
        this.proxyEndpoint = proxyEndpoint;
        return this;
    }

    public boolean isByHeader() {
        return byHeader;
    }

    public String getProxyEndpoint() {
        return proxyEndpoint;
    }
}
