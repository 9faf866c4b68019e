/*
 * Serializable request carrying one IP address, which can be set through the plain setter or the
 * chaining withIpAddress; toString prints the address in quotes for logging.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

@KeepGettersSetters
public class DiscoverCountryRequest implements Serializable {

    private String ipAddress;

    /**
     * Returns this, so a request can be built and filled in one expression.
     */
    public DiscoverCountryRequest withIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DiscoverCountryRequest{");
        sb.append("ipAddress='").append(ipAddress).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
