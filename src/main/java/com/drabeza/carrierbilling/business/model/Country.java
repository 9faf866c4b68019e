/*
 * Holds one country's name, code, ddi, pin-input value, gift-card support and URL, and a
 * disable_carrier_billing flag, readable from JSON and movable as a Parcelable or Serializable.
 * Two of the setters return this for chaining and the rest return nothing. Equality and hash cover
 * all seven fields, so any difference, even in the gift-card URL, makes two countries unequal.
 */
package com.drabeza.carrierbilling.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable, Parcelable {

    private String name;
    private String code;
    private String ddi;

    @Expose
    @SerializedName("pin_input")
    private String pinInputCode;

    @Expose
    @SerializedName("support_gift_card")
    private boolean supportsGiftCard;

    @Expose
    @SerializedName("gift_card_url")
    private String giftCardUrl;

    @Expose
    @SerializedName("disable_carrier_billing")
    private boolean disableCarrierBilling;

    public Country() {}

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getDdi() {
        return ddi;
    }

    public void setDdi(final String ddi) {
        this.ddi = ddi;
    }

    public String getPinInputCode() {
        return pinInputCode;
    }

    public void setPinInputCode(final String pinInputCode) {
        this.pinInputCode = pinInputCode;
    }

    public boolean isSupportsGiftCard() {
        return supportsGiftCard;
    }

    /**
     * Returns this so it can be chained, e.g. new
     * Country().setSupportsGiftCard(true).setGiftCardUrl(url); the other setters are void and
     * cannot be chained.
     */
    public Country setSupportsGiftCard(final boolean supportsGiftCard) {
        this.supportsGiftCard = supportsGiftCard;
        return this;
    }

    public String getGiftCardUrl() {
        return giftCardUrl;
    }

    public Country setGiftCardUrl(final String giftCardUrl) {
        this.giftCardUrl = giftCardUrl;
        return this;
    }

    public boolean isDisableCarrierBilling() {
        return disableCarrierBilling;
    }

    public void setDisableCarrierBilling(final boolean disableCarrierBilling) {
        this.disableCarrierBilling = disableCarrierBilling;
    }

    /**
     * Compares every field, with nulls matching only nulls, consistent with hashCode over the same
     * fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Country country = (Country) o;

        if (supportsGiftCard != country.supportsGiftCard) return false;
        if (name != null ? !name.equals(country.name) : country.name != null) return false;
        if (code != null ? !code.equals(country.code) : country.code != null) return false;
        if (ddi != null ? !ddi.equals(country.ddi) : country.ddi != null) return false;
        if (pinInputCode != null ? !pinInputCode.equals(country.pinInputCode) : country.pinInputCode != null)
            return false;
        if (giftCardUrl != null ? !giftCardUrl.equals(country.giftCardUrl) : country.giftCardUrl != null)
            return false;
        return disableCarrierBilling == country.disableCarrierBilling;

    }

    /**
     * Folds the fields in declaration order with the factor 31, booleans as 1 or 0; with all
     * strings null and both flags false the result is 0, and setting only supportsGiftCard gives
     * 31*31 = 961 because two more fields follow it.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (ddi != null ? ddi.hashCode() : 0);
        result = 31 * result + (pinInputCode != null ? pinInputCode.hashCode() : 0);
        result = 31 * result + (supportsGiftCard ? 1 : 0);
        result = 31 * result + (giftCardUrl != null ? giftCardUrl.hashCode() : 0);
        result = 31 * result + (disableCarrierBilling ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Country{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", ddi='" + ddi + '\'' +
                ", pinInputCode='" + pinInputCode + '\'' +
                ", supportsGiftCard=" + supportsGiftCard +
                ", giftCardUrl='" + giftCardUrl + '\'' +
                ", disableCarrierBilling=" + disableCarrierBilling +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go in as single bytes, 1 or 0; the Parcel constructor must read the seven values in
     * this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.ddi);
        dest.writeString(this.pinInputCode);
        dest.writeByte(this.supportsGiftCard ? (byte) 1 : (byte) 0);
        dest.writeString(this.giftCardUrl);
        dest.writeByte(this.disableCarrierBilling ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel's order; any nonzero byte becomes true.
     */
    protected Country(Parcel in) {
        this.name = in.readString();
        this.code = in.readString();
        this.ddi = in.readString();
        this.pinInputCode = in.readString();
        this.supportsGiftCard = in.readByte() != 0;
        this.giftCardUrl = in.readString();
        this.disableCarrierBilling = in.readByte() != 0;
    }

    /**
     * Parcelable factory used by Android to rebuild countries and allocate Country arrays.
     */
    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
