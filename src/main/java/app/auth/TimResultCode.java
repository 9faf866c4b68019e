/*
 * Maps the numeric status codes found in a TIM result URI to constants, and those constants to SDK
 * flow result statuses. fromCode parses a decimal string and searches the constants in order.
 * toAuthStatus then picks the SDK status, treating a missing code separately from the
 * server-reported unknown code.
 */
package app.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.drabeza.kiwi.sdk.api.model.auth.tim.TimAuthenticationFlowResultStatus;

public enum TimResultCode {

    UNKNOWN_ERROR(-1),
    SUCCESS(1),
    INVALID_PARAMETERS(100),
    MISSING_CONFIGURATION(101),
    ERROR_PERFORMING_AUTH(500);

    /**
     * Boxed Integer, compared with equals in fromCode; == would fail for values such as 500 that
     * fall outside the Integer cache.
     */
    Integer code;
    TimResultCode(Integer code) {
        this.code = code;
    }
    public Integer getCode() {
        return code;
    }

    /**
     * Null, non-numeric and unmatched inputs all return null; Integer.parseInt(null) throws
     * NumberFormatException, which is caught. For example, "-1" gives UNKNOWN_ERROR, "101" gives
     * MISSING_CONFIGURATION, and "7" gives null.
     */
    public static TimResultCode fromCode(String code) {
        try {
            Integer codeNumber = Integer.parseInt(code);
            for(TimResultCode status : TimResultCode.values()) {
                if (status.getCode().equals(codeNumber)) {
                    return status;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null maps to UNKNOWN_ERROR, while the UNKNOWN_ERROR constant (-1) maps to
     * SERVER_UNKNOWN_ERROR. An unreadable code and a server-reported unknown error therefore stay
     * distinguishable.
     */
    @NonNull
    public static TimAuthenticationFlowResultStatus toAuthStatus(@Nullable TimResultCode code) {
        if(code == null) return TimAuthenticationFlowResultStatus.UNKNOWN_ERROR;
        switch(code) {
            case UNKNOWN_ERROR: return TimAuthenticationFlowResultStatus.SERVER_UNKNOWN_ERROR;
            case SUCCESS: return TimAuthenticationFlowResultStatus.SUCCESS;
            case INVALID_PARAMETERS: return TimAuthenticationFlowResultStatus.SERVER_ERROR_INVALID_PARAMETERS;
            case MISSING_CONFIGURATION: return TimAuthenticationFlowResultStatus.SERVER_ERROR_MISSING_CONFIGURATION;
            case ERROR_PERFORMING_AUTH: return TimAuthenticationFlowResultStatus.ERROR_PERFORMING_AUTH;
        }
        return TimAuthenticationFlowResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
    }
}
