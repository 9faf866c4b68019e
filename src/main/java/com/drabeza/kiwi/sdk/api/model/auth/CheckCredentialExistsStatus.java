/*
 * Results of checking whether a credential exists, from found and not found to several kinds of
 * failure.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

public enum CheckCredentialExistsStatus {
    CREDENTIAL_EXISTS,
    CREDENTIAL_DOES_NOT_EXIST,
    INVALID_PARAMETERS,
    SERVER_ERROR_UNKNOWN,
    NETWORK_ERROR,
    UNKNOWN_ERROR
}
