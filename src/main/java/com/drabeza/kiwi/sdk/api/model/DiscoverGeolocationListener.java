/*
 * Receives ServicesFacet's country lookup: the geolocation with the IP address, or onError.
 */
package com.drabeza.kiwi.sdk.api.model;

public interface DiscoverGeolocationListener {

    void onSuccess(Geolocation geolocation, String userIp);

    void onError();
}
