package com.drabeza.carrierbilling.business.model;

/**
 * How the carrier of a detected msisdn is found: the configured carrier, or a Kiwi lookup.
 */
public enum CarrierDetectMethod {
    MSISDN_PROXY, KIWI
}
