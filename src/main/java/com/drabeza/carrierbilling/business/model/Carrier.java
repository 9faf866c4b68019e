/*
 * Holds one carrier's settings as mapped from JSON by Gson, using the @SerializedName key on each
 * field. The class is Serializable, which lets CarrierBillingResponse write it into a Parcel with
 * writeSerializable. Identity rests on three fields only, so two carriers with different URLs or
 * flags still compare equal when their id, country code and shortcode match.
 */
package com.drabeza.carrierbilling.business.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Carrier implements Serializable {

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("name")
    private String carrierName;

    @SerializedName("id")
    private int carrierId;

    @SerializedName("shortcode")
    private String shortcode;

    @SerializedName("url_terms")
    private String urlTerms;

    @SerializedName("lp_url")
    private String urlLandingPage;

    @SerializedName("unsubscribe_enabled")
    private boolean unsubscribeEnabled;

    @SerializedName("netsize_price_point")
    private String netsizePricePoint;

    @SerializedName("unsubscribe_url")
    private String unsubscribeUrl;

    @SerializedName("active")
    private boolean active;

    @SerializedName("restore_url")
    private String restoreUrl;

    @SerializedName("restore_in_webview")
    private boolean restoreInWebView;

    @SerializedName("msisdn_proxy_endpoint")
    private String msisdnProxyEndpoint;

    @SerializedName("carrier_detect_method")
    private CarrierDetectMethod carrierDetectMethod;

    /**
     * The no-argument constructor lets Gson build instances through it, so a key missing from the
     * JSON leaves its field at the Java default: null for references, 0 or false for primitives.
     */
    public Carrier() {
        // EMPTY CONSTRUCTOR
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(final String carrierName) {
        this.carrierName = carrierName;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(final int carrierId) {
        this.carrierId = carrierId;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(final String shortcode) {
        this.shortcode = shortcode;
    }

    public String getUrlTerms() {
        return urlTerms;
    }

    public void setUrlTerms(final String urlTerms) {
        this.urlTerms = urlTerms;
    }

    public String getUrlLandingPage() {
        return urlLandingPage;
    }

    public void setUrlLandingPage(final String urlLandingPage) {
        this.urlLandingPage = urlLandingPage;
    }

    public boolean isUnsubscribeEnabled() {
        return unsubscribeEnabled;
    }

    public void setUnsubscribeEnabled(final boolean unsubscribeEnabled) {
        this.unsubscribeEnabled = unsubscribeEnabled;
    }

    public String getNetsizePricePoint() {
        return netsizePricePoint;
    }

    public void setNetsizePricePoint(final String netsizePricePoint) {
        this.netsizePricePoint = netsizePricePoint;
    }

    public String getUnsubscribeUrl() {
        return unsubscribeUrl;
    }

    public void setUnsubscribeUrl(final String unsubscribeUrl) {
        this.unsubscribeUrl = unsubscribeUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public String getRestoreUrl() {
        return restoreUrl;
    }

    public void setRestoreUrl(final String restoreUrl) {
        this.restoreUrl = restoreUrl;
    }

    public boolean isRestoreInWebView() {
        return restoreInWebView;
    }

    public void setRestoreInWebView(final boolean restoreInWebView) {
        this.restoreInWebView = restoreInWebView;
    }

    public String getMsisdnProxyEndpoint() {
        return msisdnProxyEndpoint;
    }

    public void setMsisdnProxyEndpoint(final String msisdnProxyEndpoint) {
        this.msisdnProxyEndpoint = msisdnProxyEndpoint;
    }

    public CarrierDetectMethod getCarrierDetectMethod() {
        return carrierDetectMethod;
    }

    public void setCarrierDetectMethod(final CarrierDetectMethod carrierDetectMethod) {
        this.carrierDetectMethod = carrierDetectMethod;
    }

    /**
     * Compares only carrierId, countryCode and shortcode; name, URLs, flags and detect method are
     * ignored, so a Carrier acts as a key by those three values. A null string matches only
     * another null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Carrier carrier = (Carrier) o;

        if (carrierId != carrier.carrierId) return false;
        if (countryCode != null ? !countryCode.equals(carrier.countryCode) : carrier.countryCode != null)
            return false;
        return shortcode != null ? shortcode.equals(carrier.shortcode) : carrier.shortcode == null;

    }

    /**
     * Combines the same three fields that equals uses, so equal carriers always hash alike; for
     * example a null country code, id 7 and a null shortcode give 31*(31*0+7)+0 = 217.
     */
    @Override
    public int hashCode() {
        int result = countryCode != null ? countryCode.hashCode() : 0;
        result = 31 * result + carrierId;
        result = 31 * result + (shortcode != null ? shortcode.hashCode() : 0);
        return result;
    }

    /**
     * Lists every field, unlike equals, so two carriers that compare equal can still print
     * differently.
     */
    @Override
    public String toString() {
        return "Carrier{" +
                "countryCode='" + countryCode + '\'' +
                ", carrierName='" + carrierName + '\'' +
                ", carrierId=" + carrierId +
                ", shortcode='" + shortcode + '\'' +
                ", urlTerms='" + urlTerms + '\'' +
                ", urlLandingPage='" + urlLandingPage + '\'' +
                ", unsubscribeEnabled=" + unsubscribeEnabled +
                ", netsizePricePoint='" + netsizePricePoint + '\'' +
                ", unsubscribeUrl='" + unsubscribeUrl + '\'' +
                ", active=" + active +
                ", restoreUrl='" + restoreUrl + '\'' +
                ", restoreInWebView=" + restoreInWebView +
                ", msisdnProxyEndpoint='" + msisdnProxyEndpoint + '\'' +
                ", carrierDetectMethod=" + carrierDetectMethod +
                '}';
    }
}
