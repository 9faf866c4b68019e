/*
 * Bundles an msisdn, SKU and application ids, a user id, carrier, country, SDK and PIN-input
 * properties and three URLs, so they can travel between Android components as a Parcelable or
 * Serializable. Every mutator returns this, letting callers chain them while building a response.
 * The Parcel layout is fixed by writeToParcel and mirrored field by field in the Parcel
 * constructor.
 */
package com.drabeza.carrierbilling.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CarrierBillingResponse implements Serializable, Parcelable {

    /**
     * Boxed Long so the msisdn can be absent; writeValue and readValue carry that null through the
     * Parcel.
     */
    private Long mMsisdn;
    private String mKiwiSku;
    private String mKiwiApplicationId;
    private String mUserId;
    private SdkProperties mSdkProperties;
    private PinInputProperties mPinInputProperties;
    private Carrier mCarrier;
    private String mSubscriptionUrl;
    private String mRestorationUrl;
    private String mCancellationUrl;
    private Country mCountry;

    public CarrierBillingResponse() {

    }

    public Long getMsisdn() {
        return mMsisdn;
    }

    /**
     * Mutators mix with* and set* prefixes but all return this, so any of them can be chained,
     * e.g. new CarrierBillingResponse().withMsisdn(n).withCarrier(c).
     */
    public CarrierBillingResponse withMsisdn(Long mMsisdn) {
        this.mMsisdn = mMsisdn;
        return this;
    }

    public String getKiwiSku() {
        return mKiwiSku;
    }

    public CarrierBillingResponse withKiwiSku(String mKiwiSku) {
        this.mKiwiSku = mKiwiSku;
        return this;
    }

    public String getKiwiApplicationId() {
        return mKiwiApplicationId;
    }

    public CarrierBillingResponse withKiwiApplicationId(String mKiwiApplicationId) {
        this.mKiwiApplicationId = mKiwiApplicationId;
        return this;
    }

    public String getUserId() {
        return mUserId;
    }

    public CarrierBillingResponse withUserId(String mUserId) {
        this.mUserId = mUserId;
        return this;
    }

    public SdkProperties getSdkProperties() {
        return mSdkProperties;
    }

    public CarrierBillingResponse withSdkProperties(SdkProperties mSdkProperties) {
        this.mSdkProperties = mSdkProperties;
        return this;
    }

    public Carrier getCarrier() {
        return mCarrier;
    }

    public CarrierBillingResponse withCarrier(Carrier carrier) {
        this.mCarrier = carrier;
        return this;
    }

    public String getSubscriptionUrl() {
        return mSubscriptionUrl;
    }

    public CarrierBillingResponse withSubscriptionUrl(String mSubscriptionUrl) {
        this.mSubscriptionUrl = mSubscriptionUrl;
        return this;
    }
    
    public String getRestorationUrl() {
        return mRestorationUrl;
    }

    public CarrierBillingResponse setRestorationUrl(String restorationUrl) {
        this.mRestorationUrl = restorationUrl;
        return this;
    }
    
    public String getCancellationUrl() {
        return mCancellationUrl;
    }

    public CarrierBillingResponse setCancelationUrl(String cancellationUrl) {
        this.mCancellationUrl = cancellationUrl;
        return this;
    }

    public PinInputProperties getPinInputProperties() {
        return mPinInputProperties;
    }

    public CarrierBillingResponse setPinInputProperties(PinInputProperties pinInputProperties) {
        this.mPinInputProperties = pinInputProperties;
        return this;
    }

    public Country getCountry() {
        return mCountry;
    }

    public CarrierBillingResponse withCountry(Country country) {
        this.mCountry = country;
        return this;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eleven fields in a fixed order; the Parcel constructor must read them back in exactly
     * this order and with matching types, or every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mMsisdn);
        dest.writeString(this.mKiwiSku);
        dest.writeString(this.mKiwiApplicationId);
        dest.writeString(this.mUserId);
        // Nested models go in through Java serialization rather than as Parcelables, so each must
        // be Serializable; Carrier and Country both declare it.
        dest.writeSerializable(this.mSdkProperties);
        dest.writeSerializable(this.mPinInputProperties);
        dest.writeSerializable(this.mCarrier);
        dest.writeString(this.mSubscriptionUrl);
        dest.writeString(this.mRestorationUrl);
        dest.writeString(this.mCancellationUrl);
        dest.writeSerializable(this.mCountry);
    }

    /**
     * Rebuilds an instance by reading in the order writeToParcel wrote; the casts on
     * readSerializable throw ClassCastException if the two layouts drift apart.
     */
    protected CarrierBillingResponse(Parcel in) {
        // Long's class loader is passed so readValue can resolve the boxed type; a written null
        // comes back as null.
        this.mMsisdn = (Long) in.readValue(Long.class.getClassLoader());
        this.mKiwiSku = in.readString();
        this.mKiwiApplicationId = in.readString();
        this.mUserId = in.readString();
        this.mSdkProperties = (SdkProperties) in.readSerializable();
        this.mPinInputProperties = (PinInputProperties) in.readSerializable();
        this.mCarrier = (Carrier) in.readSerializable();
        this.mSubscriptionUrl = in.readString();
        this.mRestorationUrl = in.readString();
        this.mCancellationUrl = in.readString();
        this.mCountry = (Country) in.readSerializable();
    }

    /**
     * Lets Android recreate instances from a Parcel and allocate typed arrays of them.
     */
    public static final Parcelable.Creator<CarrierBillingResponse> CREATOR = new Parcelable.Creator<CarrierBillingResponse>() {
        @Override
        public CarrierBillingResponse createFromParcel(Parcel source) {
            return new CarrierBillingResponse(source);
        }

        @Override
        public CarrierBillingResponse[] newArray(int size) {
            return new CarrierBillingResponse[size];
        }
    };
}
