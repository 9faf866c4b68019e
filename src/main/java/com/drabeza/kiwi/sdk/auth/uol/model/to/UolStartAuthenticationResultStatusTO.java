package com.drabeza.kiwi.sdk.auth.uol.model.to;

import com.drabeza.kiwi.sdk.api.model.auth.uol.UolStartAuthenticationFlowStatus;

/**
 * Status of the UOL start call as the server sends it.
 */
public enum UolStartAuthenticationResultStatusTO {
    UNKNOWN_ERROR,
    SUCCESS,
    INVALID_PARAMETERS,
    MISSING_CONFIGURATION;

    /**
     * A null status, one the server left out, gives SERVER_ERROR_UNEXPECTED_RESPONSE.
     */
    public static UolStartAuthenticationFlowStatus parseStatusTO(UolStartAuthenticationResultStatusTO status) {
        if (status == null) {
            return UolStartAuthenticationFlowStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
        }
        switch (status) {
            case SUCCESS: return UolStartAuthenticationFlowStatus.SUCCESS;
            case INVALID_PARAMETERS: return UolStartAuthenticationFlowStatus.SERVER_ERROR_INVALID_PARAMETERS;
            case MISSING_CONFIGURATION: return UolStartAuthenticationFlowStatus.SERVER_ERROR_MISSING_CONFIGURATION;
            default: return UolStartAuthenticationFlowStatus.SERVER_UNKNOWN_ERROR;
        }
    }
}
