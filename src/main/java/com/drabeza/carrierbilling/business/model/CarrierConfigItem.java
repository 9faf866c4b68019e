/*
 * Pairs a sku with a carrier id, plus a label, country code, description and three flags, read
 * from JSON through the @SerializedName keys. It can be passed between components either as a
 * Parcelable or as a Serializable. Identity is the sku and carrier id together, so items that
 * differ only in label, country, flags or description are equal.
 */
package com.drabeza.carrierbilling.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class CarrierConfigItem implements Serializable, Parcelable {

    @SerializedName("sku")
    private String skuKiwi;

    @SerializedName("carrier_id")
    private int carrierId;

    @SerializedName("label")
    private String label;

    @SerializedName("country_code")
    private String countryCode;

    @SerializedName("active")
    private boolean active;

    /**
     * These JSON keys are camelCase, unlike the snake_case keys of the other fields, so the
     * payload must spell isGiftCard and isPlayStore exactly.
     */
    @SerializedName("isGiftCard")
    private boolean isGiftCard;

    @SerializedName("isPlayStore")
    private boolean isPlayStore;

    @SerializedName("desc")
    private String desc;

    /**
     * No-argument constructor used by Gson and for building items through setters; the Parcel
     * constructor is a separate protected path.
     */
    public CarrierConfigItem() {

    }

    public String getSkuKiwi() {
        return skuKiwi;
    }

    public void setSkuKiwi(final String skuKiwi) {
        this.skuKiwi = skuKiwi;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(final int carrierId) {
        this.carrierId = carrierId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isGiftCard() {
        return isGiftCard;
    }

    public void setGiftCard(final boolean giftCard) {
        isGiftCard = giftCard;
    }

    public boolean isPlayStore() {
        return isPlayStore;
    }

    public void setPlayStore(final boolean playStore) {
        isPlayStore = playStore;
    }

    /**
     * Exposed as getConfigDescription, while the field and its JSON key are desc.
     */
    public String getConfigDescription() {
        return desc;
    }

    public void setConfigDescription(final String desc) {
        this.desc = desc;
    }

    /**
     * Only carrierId and skuKiwi are compared, matching hashCode; a null sku equals only another
     * null sku.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final CarrierConfigItem that = (CarrierConfigItem) o;

        if (carrierId != that.carrierId) return false;
        return skuKiwi != null ? skuKiwi.equals(that.skuKiwi) : that.skuKiwi == null;

    }

    /**
     * For example a null sku and carrier id 12 give 31*0+12 = 12.
     */
    @Override
    public int hashCode() {
        int result = skuKiwi != null ? skuKiwi.hashCode() : 0;
        result = 31 * result + carrierId;
        return result;
    }

    @Override
    public String toString() {
        return "CarrierConfigItem{" +
                "skuKiwi='" + skuKiwi + '\'' +
                ", carrierId=" + carrierId +
                ", label='" + label + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", active=" + active +
                ", isGiftCard=" + isGiftCard +
                ", isPlayStore=" + isPlayStore +
                ", desc='" + desc + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, each boolean as one byte (1 for true, 0 for false);
     * the Parcel constructor must read the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.skuKiwi);
        dest.writeInt(this.carrierId);
        dest.writeString(this.label);
        dest.writeString(this.countryCode);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGiftCard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayStore ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
    }

    /**
     * Reads back in writeToParcel's order; any nonzero byte is taken as true.
     */
    protected CarrierConfigItem(Parcel in) {
        this.skuKiwi = in.readString();
        this.carrierId = in.readInt();
        this.label = in.readString();
        this.countryCode = in.readString();
        this.active = in.readByte() != 0;
        this.isGiftCard = in.readByte() != 0;
        this.isPlayStore = in.readByte() != 0;
        this.desc = in.readString();
    }

    /**
     * Parcelable factory Android uses to rebuild items and allocate typed arrays.
     */
    public static final Parcelable.Creator<CarrierConfigItem> CREATOR = new Parcelable.Creator<CarrierConfigItem>() {
        @Override
        public CarrierConfigItem createFromParcel(Parcel source) {
            return new CarrierConfigItem(source);
        }

        @Override
        public CarrierConfigItem[] newArray(int size) {
            return new CarrierConfigItem[size];
        }
    };
}
