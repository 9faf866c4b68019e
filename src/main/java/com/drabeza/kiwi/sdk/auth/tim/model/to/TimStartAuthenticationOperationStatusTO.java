/*
 * Statuses of the TIM start operation: success, unknown error, invalid parameters, or missing
 * configuration.
 */
package com.drabeza.kiwi.sdk.auth.tim.model.to;

public enum TimStartAuthenticationOperationStatusTO {
    UNKNOWN_ERROR,
    SUCCESS,
    INVALID_PARAMETERS,
    MISSING_CONFIGURATION
}
