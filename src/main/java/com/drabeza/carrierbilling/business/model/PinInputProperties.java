package com.drabeza.carrierbilling.business.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Kind of input the dialog asks for, read from the "dialog_properties" of the configuration file.
 */
public class PinInputProperties implements Serializable {

    public enum InputType {
        PIN, GIFT_CARD
    }

    @SerializedName("pin_input")
    private String pinInputCode;

    @SerializedName("input_type")
    private InputType inputType;

    public PinInputProperties() {
    }

    public String getPinInputCode() {
        return pinInputCode;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(final InputType inputType) {
        this.inputType = inputType;
    }
}
