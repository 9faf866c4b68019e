/*
 * Maps the numeric status codes in a UOL result URI to constants, and those constants to SDK flow
 * result statuses. Besides the shared codes, 500 to 502 report account creation, subscription
 * registration and not-subscribed errors. fromCode parses and searches; toAuthStatus maps the
 * result, and a missing code is reported as a parsing error.
 */
package app.auth;

import com.drabeza.kiwi.sdk.api.model.auth.uol.UolAuthenticationFlowResultStatus;

public enum UolResultCode {

    UNKNOWN_ERROR(-1),
    SUCCESS(1),
    INVALID_PARAMETERS(100),
    MISSING_CONFIGURATION(101),
    ERROR_WHILE_CREATING_ACCOUNT(500),
    ERROR_WHILE_REGISTERING_SUBSCRIPTION(501),
    ERROR_NOT_SUBSCRIBED(502);

    /**
     * Boxed Integer, compared with equals in fromCode, because identity checks would fail for
     * codes such as 501 that fall outside the Integer cache.
     */
    Integer code;
    UolResultCode(Integer code) {
        this.code = code;
    }
    public Integer getCode() {
        return code;
    }

    /**
     * For example, "502" gives ERROR_NOT_SUBSCRIBED. Null (whose NumberFormatException is caught),
     * "abc" and "999" all give null.
     */
    public static UolResultCode fromCode(String code) {
        try {
            Integer codeNumber = Integer.parseInt(code);
            for(UolResultCode status : UolResultCode.values()) {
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
     * Null maps to SERVER_ERROR_PARSING_RESPONSE, so a non-numeric or unknown status in a result
     * URI is reported as a parsing error. All seven constants have a case, so none of them reaches
     * the final return.
     */
    public static UolAuthenticationFlowResultStatus toAuthStatus(UolResultCode code) {
        if(code == null) return UolAuthenticationFlowResultStatus.SERVER_ERROR_PARSING_RESPONSE;
        switch(code) {
            case UNKNOWN_ERROR: return UolAuthenticationFlowResultStatus.ERROR_SERVER_UNKNOWN;
            case SUCCESS: return UolAuthenticationFlowResultStatus.SUCCESS;
            case INVALID_PARAMETERS: return UolAuthenticationFlowResultStatus.SERVER_INVALID_PARAMETERS;
            case MISSING_CONFIGURATION: return UolAuthenticationFlowResultStatus.INVALID_CONFIGURATION;
            case ERROR_WHILE_CREATING_ACCOUNT: return UolAuthenticationFlowResultStatus.ERROR_CREATING_ACCOUNT;
            case ERROR_WHILE_REGISTERING_SUBSCRIPTION: return UolAuthenticationFlowResultStatus.ERROR_REGISTERING_SUBSCRIPTION;
            case ERROR_NOT_SUBSCRIBED: return UolAuthenticationFlowResultStatus.ERROR_USER_NOT_SUBSCRIBED;
        }
        return UolAuthenticationFlowResultStatus.SERVER_ERROR_UNEXPECTED_RESPONSE;
    }
}
