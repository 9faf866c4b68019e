/*
 * Holds the JSON payload of the date-time service, a single nullable timeInUTC count, which
 * DateTimeRetriever multiplies by 1000 and reads as seconds.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class DateTimeTransferObject {

    private Long timeInUTC;

    public Long getTimeInUTC() {
        return timeInUTC;
    }

    public void setTimeInUTC(Long timeInUTC) {
        this.timeInUTC = timeInUTC;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DateTimeResponseTO{");
        sb.append("timeInUTC=").append(timeInUTC);
        sb.append('}');
        return sb.toString();
    }
}
