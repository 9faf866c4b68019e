/*
 * Serializable holder pairing a Geolocation with an IP address string, with plain getters and
 * setters and no checks, so either field may stay null.
 */
package app.auth;

import com.drabeza.kiwi.sdk.api.model.Geolocation;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

@KeepGettersSetters
public class GeolocationInfo implements Serializable {

    private Geolocation geolocation;

    private String ipAddress;

    public Geolocation getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
