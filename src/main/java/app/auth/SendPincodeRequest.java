/*
 * Fluent request body for sending a pincode. The with-methods fill fields on the same instance and
 * return it for chaining, and boxed types let unset fields stay null instead of defaulting to
 * zero.
 */
package app.auth;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public class SendPincodeRequest {

    /**
     * Kept as a number, so leading zeros or a "+" sign cannot be represented.
     */
    private Long msisdn;
    private Long carrierId;
    private Integer sendPincodeOptions;

    public SendPincodeRequest withMsisdn(Long msisdn) {
        this.msisdn = msisdn;
        return this;
    }

    public SendPincodeRequest withCarrierId(Long carrierId) {
        this.carrierId = carrierId;
        return this;
    }

    public SendPincodeRequest withSendPincodeOptions(Integer sendPincodeOptions) {
        this.sendPincodeOptions = sendPincodeOptions;
        return this;
    }

    public Long getMsisdn() {
        return msisdn;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public Integer getSendPincodeOptions() {
        return sendPincodeOptions;
    }
}
