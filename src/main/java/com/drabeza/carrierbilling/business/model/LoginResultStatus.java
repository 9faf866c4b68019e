/*
 * Result codes for a login attempt, with a converter from any other enum by constant name.
 */
package com.drabeza.carrierbilling.business.model;

public enum LoginResultStatus {
    SUCCESS,
    SUCCESS_CREDENTIAL_NOT_VALIDATED,
    UNKNOWN_ERROR,
    INVALID_PARAMETERS,
    SERVER_UNKNOWN_ERROR,
    SERVER_ERROR_INVALID_CREDENTIAL,
    SERVER_ERROR_CREDENTIAL_NOT_VALIDATED,
    SERVER_ERROR_CONNECTION_FAILURE,
    SERVER_ERROR_UNEXPECTED_RESPONSE,
    SERVER_ERROR_PARSING_RESPONSE,
    ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION,
    ERROR_HANDLING_CREDENTIAL_CONFIRMATION,
    ERROR_CREDENTIAL_EXPIRED,
    ERROR_BLOCKED_BY_LIMIT,
    ERROR_CREDENTIAL_DOES_NOT_EXIST;

    /**
     * Looks up the constant with the same name, so another enum's ERROR_CREDENTIAL_EXPIRED maps to
     * ERROR_CREDENTIAL_EXPIRED here; an unmatched name or a null argument yields UNKNOWN_ERROR.
     */
    public static LoginResultStatus fromEnum(Enum<?> e) {
        try {
            return LoginResultStatus.valueOf(e.name());
        } catch (Exception e1) {
            return UNKNOWN_ERROR;
        }
    }
}
