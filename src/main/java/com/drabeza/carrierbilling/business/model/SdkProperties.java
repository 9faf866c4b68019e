package com.drabeza.carrierbilling.business.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Colours of the native screens, read from "sdk_properties" of the configuration file.
 */
public class SdkProperties implements Serializable {

    @SerializedName("spinner_color")
    private String spinnerColor;

    @SerializedName("background_color")
    private String backgroundColor;

    public String getSpinnerColor() {
        return spinnerColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
