/*
 * Loads a carrier-billing configuration from JSON into one static CarrierConfig and answers
 * lookups over it. loadConfiguration must run and return true before any other method is called.
 * Every getter and filter reads sCarrierConfig directly, so each throws NullPointerException while
 * it is null. The filter methods walk one of the config's lists and match carriers or config items
 * by country code (ignoring case), by carrier id, or by active and gift-card flags. Each filter
 * builds and returns a new ArrayList, which is empty when nothing matches.
 */
package com.drabeza.carrierbilling.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.CarrierConfig;
import com.drabeza.carrierbilling.business.model.CarrierConfigItem;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.business.model.PhoneInputProperties;
import com.drabeza.carrierbilling.business.model.PinInputProperties;
import com.drabeza.carrierbilling.business.model.SdkProperties;

import java.util.ArrayList;

public final class ConfigHelper {

    /**
     * A JSON syntax error skips the assignment below, so a previously loaded configuration stays
     * in use after a failed reload.
     */
    private static CarrierConfig sCarrierConfig;

    public static final String LOG_TAG = "ConfigHelper";

    public static boolean loadConfiguration(final Context context, final String configFile) {

        String configuration;

        // Any exception while reading the copy in the app's files directory, such as the file not
        // being there, falls back to the bundled asset with the same name.
        try {

            configuration = FileUtil.getStringFromFile(FileUtil.getStoragePath(context) + configFile);

        } catch (Exception exception) {

            configuration = AssetUtil.loadString(context, configFile);

        }

        final Gson gson = new Gson();

        try {

            // Gson returns null for empty input, in which case the method returns false below
            // without logging anything.
            sCarrierConfig = gson.fromJson(configuration, CarrierConfig.class);

        } catch (JsonSyntaxException e) {

            Log.e(LOG_TAG, "Error while parsing the configuration", e);

            // sCarrierConfig keeps whatever value it held before this call.
            return false;

        }

        return (sCarrierConfig != null);
    }

    @NonNull
    public static ArrayList<Country> getCountries() {

        return sCarrierConfig.getCountries();

    }

    public static ArrayList<Carrier> getCarriers() {

        return sCarrierConfig.getCarriers();

    }

    @NonNull
    public static ArrayList<CarrierConfigItem> getCarrierConfigItems() {

        return sCarrierConfig.getCarrierConfigItems();

    }

    @NonNull
    public static ArrayList<PinInputProperties> getDialogProperties() {

        return sCarrierConfig.getDialogProperties();

    }

    @NonNull
    public static ArrayList<PhoneInputProperties> getPhoneInputProperties() {

        return sCarrierConfig.getPhoneInputProperties();

    }

    public static SdkProperties getSdkProperties() {

        return sCarrierConfig.getSDKProperties();

    }

    /* utilities */

    @Nullable
    public static Country getCountryByCode(@NonNull final String countryCode) {

        // The comparison ignores case and the first match wins, so "us" finds a country whose code
        // is "US".
        for (final Country country : getCountries()) {

            if (country.getCode().equalsIgnoreCase(countryCode)) {
                return country;
            }

        }

        // Also reached when the country list is empty.
        return null;
    }

    @Nullable
    public static ArrayList<Country> getCountriesForActiveCarriers() {

        // Countries keep the order in which active carriers list them, and contains keeps a
        // country with several active carriers from appearing twice.
        final ArrayList<Country> countries = new ArrayList<>();

        for (final Carrier carrier : getActiveCarriers()) {

            // If no country has this carrier's code the lookup gives null, and that null is added
            // to the result once.
            final Country country = getCountryByCode(carrier.getCountryCode());

            if (carrier.isActive() && !countries.contains(country)) {

                countries.add(country);

            }

        }

        return countries;

    }

    @Nullable
    public static Carrier getCarrierById(final int carrierId) {

        // With duplicate ids, the first carrier in list order is returned.
        for (final Carrier carrier : getCarriers()) {
            if (carrier.getCarrierId() == carrierId) {
                return carrier;
            }
        }

        return null;
    }

    /**
     * Includes inactive carriers; only the country code, compared ignoring case, decides.
     */
    public static ArrayList<Carrier> getCarriersByCountry(final String countryCode) {

        final ArrayList<Carrier> carriersList = ConfigHelper.getCarriers();

        final ArrayList<Carrier> carriers = new ArrayList<>();

        for (final Carrier carrier : carriersList) {

            if (carrier.getCountryCode().equalsIgnoreCase(countryCode)) {
                carriers.add(carrier);
            }

        }

        return carriers;

    }

    /**
     * Keeps list order and ignores country.
     */
    public static ArrayList<Carrier> getActiveCarriers() {

        final ArrayList<Carrier> carriersList = ConfigHelper.getCarriers();

        final ArrayList<Carrier> carriers = new ArrayList<>();

        for (final Carrier carrier : carriersList) {

            if (carrier.isActive()) {
                carriers.add(carrier);
            }

        }

        return carriers;

    }

    /**
     * Applies both the active filter and the case-insensitive country filter from the two methods
     * above.
     */
    public static ArrayList<Carrier> getActiveCarriersByCountry(final String countryCode) {

        final ArrayList<Carrier> carriersList = ConfigHelper.getCarriers();

        final ArrayList<Carrier> carriers = new ArrayList<>();

        for (final Carrier carrier : carriersList) {

            if (carrier.isActive() && carrier.getCountryCode().equalsIgnoreCase(countryCode)) {
                carriers.add(carrier);
            }

        }

        return carriers;

    }

    /**
     * Gives false both for an unknown id and for a carrier that is present but inactive.
     */
    public static boolean isCarrierActive(final int carrierId) {

        final Carrier carrier = getCarrierById(carrierId);

        return carrier != null && carrier.isActive();

    }

    public static String getCarrierLandingPage(final int carrierId) {

        final Carrier carrier = getCarrierById(carrierId);

        // An unknown id gives an empty string rather than null.
        return carrier != null ? carrier.getUrlLandingPage() : "";

    }

    public static String getCarrierUnsubscribeUrl(final int carrierId) {

        final Carrier carrier = getCarrierById(carrierId);

        // Same empty-string result for an unknown id as getCarrierLandingPage.
        return carrier != null ? carrier.getUnsubscribeUrl() : "";

    }

    /**
     * Collects the carrier's items whether active or not.
     */
    public static ArrayList<CarrierConfigItem> getSettingsByCarrier(final int carrierId) {

        final ArrayList<CarrierConfigItem> items = getCarrierConfigItems();

        final ArrayList<CarrierConfigItem> carrierItems = new ArrayList<>();

        for (final CarrierConfigItem item : items) {

            if (item.getCarrierId() == carrierId) {
                carrierItems.add(item);
            }

        }

        return carrierItems;

    }

    /**
     * Selects the same items as getSettingsByCarrier and returns an empty list, not null, when
     * none match.
     */
    @Nullable
    public static ArrayList<CarrierConfigItem> getCarrierConfigsByCarrierId(final int carrierId) {

        final ArrayList<CarrierConfigItem> carrierConfigs = new ArrayList<>();

        for (final CarrierConfigItem config : getCarrierConfigItems()) {

            if (config.getCarrierId() == carrierId) {
                carrierConfigs.add(config);
            }
        }

        return carrierConfigs;

    }

    /**
     * Spans all carriers; only the item's own active flag is checked.
     */
    public static ArrayList<CarrierConfigItem> getActiveCarrierConfig() {

        final ArrayList<CarrierConfigItem> carrierConfigs = new ArrayList<>();

        for (final CarrierConfigItem config : getCarrierConfigItems()) {
            if (config.isActive()) {
                carrierConfigs.add(config);
            }
        }

        return carrierConfigs;

    }

    /**
     * An item must be active, be a gift card and belong to carrierId to be kept.
     */
    public static ArrayList<CarrierConfigItem> getActiveGiftCardsByCarrierId(final int carrierId) {

        final ArrayList<CarrierConfigItem> carrierConfigs = new ArrayList<>();

        for (final CarrierConfigItem config : getCarrierConfigItems()) {
            if (config.isActive() && config.isGiftCard() && config.getCarrierId() == carrierId) {
                carrierConfigs.add(config);
            }
        }

        return carrierConfigs;

    }

    public static ArrayList<CarrierConfigItem> getActiveCarrierConfigsByCarrierId(final int carrierId) {

        final ArrayList<CarrierConfigItem> carrierConfigs = new ArrayList<>();

        for (final CarrierConfigItem config : getCarrierConfigItems()) {
            if (config.isActive() && config.getCarrierId() == carrierId) {
                carrierConfigs.add(config);
            }
        }

        return carrierConfigs;

    }

    /**
     * Matches the country code stored on the item itself, not the one on its carrier.
     */
    public static ArrayList<CarrierConfigItem> getActiveCarrierConfigsByCountry(final String countryCode) {

        final ArrayList<CarrierConfigItem> configs = new ArrayList<>();

        for (final CarrierConfigItem config : getCarrierConfigItems()) {

            if (config.isActive() && config.getCountryCode().equalsIgnoreCase(countryCode)) {
                configs.add(config);
            }
        }

        return configs;

    }

    /**
     * Returns the first dialog whose pin input code equals countryCode (ignoring case) and whose
     * input type equals inputType. It returns null when the list is null or empty or nothing
     * matches. countryCode must not be null, since equalsIgnoreCase is called on it.
     */
    public static PinInputProperties getPinInputDialogPropertiesByCountry(final String countryCode, final PinInputProperties.InputType inputType) {

        final ArrayList<PinInputProperties> dialogs = getDialogProperties();

        if (dialogs != null && !dialogs.isEmpty()) {

            for (final PinInputProperties dialog : dialogs) {

                if (countryCode.equalsIgnoreCase(dialog.getPinInputCode())
                        && dialog.getInputType().equals(inputType)) {

                    return dialog;

                }

            }

        }

        return null;

    }

    /**
     * Matches countryCode against getPinInput, ignoring case, and returns the first hit or null,
     * under the same null and empty rules as the pin dialog lookup.
     */
    public static PhoneInputProperties getPhoneInputPropertiesByCountry(final String countryCode) {

        final ArrayList<PhoneInputProperties> dialogs = getPhoneInputProperties();

        if (dialogs != null && !dialogs.isEmpty()) {

            for (final PhoneInputProperties dialog : dialogs) {

                if (countryCode.equalsIgnoreCase(dialog.getPinInput())) {

                    return dialog;

                }

            }

        }

        return null;

    }

}
