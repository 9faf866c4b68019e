/*
 * Static precondition checks that read flags from CarrierBillingSDK and turn a false flag into a
 * checked exception with a fixed message.
 */
package com.drabeza.carrierbilling.util;

import com.drabeza.carrierbilling.CarrierBillingSDK;
import com.drabeza.carrierbilling.exception.CarrierBillingSdkNotInitializedException;
import com.drabeza.carrierbilling.exception.ConfigurationFileNotUpdatedException;

/**
 * Preconditions checked by the public calls of CarrierBillingSDK.
 */
public final class Validate {

    /**
     * A private constructor, so the class is used only through its static methods.
     */
    private Validate() {
    }

    /**
     * Returns normally when the flag is set. Otherwise it throws, and the caller's call stops
     * before doing any work.
     */
    public static void sdkInitialized() throws CarrierBillingSdkNotInitializedException {
        if (!CarrierBillingSDK.isSdkInitialized()) {
            throw new CarrierBillingSdkNotInitializedException("The carrier billing SDK is not initialized");
        }
    }

    public static void configurationFileUpdated() throws ConfigurationFileNotUpdatedException {
        if (!CarrierBillingSDK.isConfigFileUpdated()) {
            throw new ConfigurationFileNotUpdatedException("The configuration file is not updated");
        }
    }
}
