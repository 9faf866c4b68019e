package com.drabeza.kiwi.sdk.api.model;

/**
 * Integration state the Kiwi servers report with each authentication answer.
 */
public enum AuthenticationIntegrationStatus {
    NONE
}
