package app.auth;

import com.drabeza.kiwi.sdk.util.Carrier;

/**
 * A phone number and the pincode sent to it. With a carrier the key is "msisdn:carrierId"; a
 * missing msisdn, or a missing carrier where one is expected, leaves the key out and the
 * credential invalid.
 */
public class MsisdnCredentials extends AuthCredentials {

    public MsisdnCredentials(Long msisdn, String pin, String language) {
        super(msisdn == null ? null : msisdn.toString(), pin, language);
    }

    public MsisdnCredentials(Long msisdn, Carrier carrier, String pin, String language) {
        super(msisdn == null || carrier == null ? null : msisdn + ":" + carrier.getCarrierId(), pin, language);
    }
}
