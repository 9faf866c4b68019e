/*
 * Groups a whole configuration: SDK properties plus lists of PIN-input dialog properties, config
 * items, countries, carriers and phone-input properties. Its fields carry no @SerializedName, so a
 * field-name mapper such as Gson would use the snake_case names as the JSON keys. Getters hand
 * back the stored lists themselves, so a caller's changes alter this object.
 */
package com.drabeza.carrierbilling.business.model;

import java.util.ArrayList;

public class CarrierConfig {

    private SdkProperties sdk_properties;

    /**
     * Exposed through getDialogProperties and setDialogProperties, not through a name matching the
     * field.
     */
    private ArrayList<PinInputProperties> dialog_properties;

    /**
     * Accessed as getCarrierConfigItems; if mapped by field name, the JSON key is still configs.
     */
    private ArrayList<CarrierConfigItem> configs;

    private ArrayList<Country> countries;

    private ArrayList<Carrier> carriers;

    private ArrayList<PhoneInputProperties> phone_input_properties;

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public void setCountries(final ArrayList<Country> countries) {
        this.countries = countries;
    }

    public ArrayList<Carrier> getCarriers() {
        return carriers;
    }

    public void setCarriers(final ArrayList<Carrier> carriers) {
        this.carriers = carriers;
    }

    public ArrayList<CarrierConfigItem> getCarrierConfigItems() {
        return configs;
    }

    public void setCarrierConfigItems(final ArrayList<CarrierConfigItem> carrierConfigItems) {
        this.configs = carrierConfigItems;
    }

    public SdkProperties getSDKProperties() {
        return sdk_properties;
    }

    public void setSdkProperties(final SdkProperties sdkProperties) {
        this.sdk_properties = sdkProperties;
    }

    public ArrayList<PinInputProperties> getDialogProperties() {
        return dialog_properties;
    }

    public void setDialogProperties(final ArrayList<PinInputProperties> dialogProperties) {
        this.dialog_properties = dialogProperties;
    }

    public ArrayList<PhoneInputProperties> getPhoneInputProperties() {
        return phone_input_properties;
    }

    public void setPhoneInputProperties(final ArrayList<PhoneInputProperties> phoneInputProperties) {
        this.phone_input_properties = phoneInputProperties;
    }
}
