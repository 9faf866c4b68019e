/*
 * Outcomes of a forgot-password request; server failures are split into unexpected response,
 * parsing error and connection failure.
 */
package com.drabeza.kiwi.sdk.api.model.auth.email;

public enum ForgotPasswordResultStatus {
    SUCCESS,
    INVALID_PARAMETERS,
    CREDENTIAL_NOT_FOUND,
    SERVER_ERROR_UNEXPECTED_RESPONSE,
    SERVER_ERROR_PARSING_RESPONSE,
    SERVER_ERROR_CONNECTION_FAILURE,
    UNKNOWN_ERROR
}
