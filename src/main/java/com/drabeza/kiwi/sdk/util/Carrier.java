package com.drabeza.kiwi.sdk.util;

/**
 * A mobile carrier, known by the id the carrier configuration file gives it. Callers look the id
 * up in that file before they get here, so any positive id names a carrier.
 */
public class Carrier {

    private final long carrierId;

    private Carrier(long carrierId) {
        this.carrierId = carrierId;
    }

    /**
     * Returns null for an id no carrier can have (zero or less).
     */
    public static Carrier getById(long carrierId) {
        return carrierId > 0 ? new Carrier(carrierId) : null;
    }

    public long getCarrierId() {
        return carrierId;
    }
}
