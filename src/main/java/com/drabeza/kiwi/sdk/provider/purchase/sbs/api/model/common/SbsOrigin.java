/*
 * Lists the channels a subscription action can come through, each paired with a numeric id. The
 * static block assigns the ids in declaration order from 0 to 22, so each id currently equals the
 * constant's ordinal. getOriginById turns an id back into a constant by scanning every value.
 */
package com.drabeza.kiwi.sdk.provider.purchase.sbs.api.model.common;

public enum SbsOrigin {
    WEB,
    WAP,
    SMS,
    SIMCARD,
    TV,
    SYSTEM,
    MMS,
    VIDEO_PORTAL,
    EXTERNAL_PARTNER,
    UNKNOWN_ORIGIN,
    GADGET,
    URA,
    USSD,
    WIB,
    LIVE_SCREEN,
    APP,
    SATPUSH,
    IVR,
    MERCHAND,
    BROADCAST,
    SMARTMESSAGE,
    BROAD_WIB,
    BROAD_SMS;

    /**
     * Set only in the static block, which runs once when the class is initialised, and not through
     * a constructor.
     */
    private Long originId;

    static {
        SbsOrigin.WEB.originId = 0L;
        SbsOrigin.WAP.originId = 1L;
        SbsOrigin.SMS.originId = 2L;
        SbsOrigin.SIMCARD.originId = 3L;
        SbsOrigin.TV.originId = 4L;
        SbsOrigin.SYSTEM.originId = 5L;
        SbsOrigin.MMS.originId = 6L;
        SbsOrigin.VIDEO_PORTAL.originId = 7L;
        SbsOrigin.EXTERNAL_PARTNER.originId = 8L;
        SbsOrigin.UNKNOWN_ORIGIN.originId = 9L;
        SbsOrigin.GADGET.originId = 10L;
        SbsOrigin.URA.originId = 11L;
        SbsOrigin.USSD.originId = 12L;
        SbsOrigin.WIB.originId = 13L;
        SbsOrigin.LIVE_SCREEN.originId = 14L;
        SbsOrigin.APP.originId = 15L;
        SbsOrigin.SATPUSH.originId = 16L;
        SbsOrigin.IVR.originId = 17L;
        SbsOrigin.MERCHAND.originId = 18L;
        SbsOrigin.BROADCAST.originId = 19L;
        SbsOrigin.SMARTMESSAGE.originId = 20L;
        SbsOrigin.BROAD_WIB.originId = 21L;
        SbsOrigin.BROAD_SMS.originId = 22L;
    }

    public Long getId() {
        return originId;
    }

    /**
     * Linear lookup: 15L returns APP, and an id with no match, such as 23L, returns null. A null
     * argument throws NullPointerException inside compareTo.
     */
    public static SbsOrigin getOriginById(Long id) {
        for (SbsOrigin origin : SbsOrigin.values()) {
            if (origin.getId().compareTo(id) == 0) return origin;
        }

        return null;
    }

}
