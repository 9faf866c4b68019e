package com.drabeza.carrierbilling.business.model;

import com.google.gson.annotations.SerializedName;

/**
 * Phone input settings of a country, read from "phone_input_properties" of the configuration file.
 */
public class PhoneInputProperties {

    @SerializedName("pin_input")
    private String pinInput;

    public String getPinInput() {
        return pinInput;
    }
}
