/*
 * Serializable holder for an msisdn and a carrier id, both boxed Long values that the shorter
 * constructors leave null.
 */
package com.drabeza.carrierbilling.business.model;

import java.io.Serializable;

public class MsisdnData implements Serializable {

    private Long msisdn;
    private Long carrierId;

    public MsisdnData() {
    }

    public MsisdnData(Long msisdn) {
        this.msisdn = msisdn;
    }

    public MsisdnData(Long msisdn, Long carrierId) {
        this.msisdn = msisdn;
        this.carrierId = carrierId;
    }

    public Long getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(Long msisdn) {
        this.msisdn = msisdn;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(Long carrierId) {
        this.carrierId = carrierId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MsisdnData that = (MsisdnData) o;

        // Equality looks only at msisdn and ignores carrierId, so new MsisdnData(5L, 1L) equals
        // new MsisdnData(5L, 2L).
        return msisdn.equals(that.msisdn);
    }

    @Override
    public int hashCode() {
        // Hashes msisdn alone to stay consistent with equals.
        return msisdn.hashCode();
    }

    @Override
    public String toString() {
        return "MsisdnData{" +
                "msisdn=" + msisdn +
                ", carrierId=" + carrierId +
                '}';
    }
}
