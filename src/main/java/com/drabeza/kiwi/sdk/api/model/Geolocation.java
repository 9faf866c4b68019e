/*
 * Holds the country code returned by ServicesFacet's lookup; the field is filled only from outside
 * the class.
 */
package com.drabeza.kiwi.sdk.api.model;

import java.io.Serializable;

public class Geolocation implements Serializable {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
