/*
 * Converts carrier-billing SDK models into React Native bridge values, and a JS tracking payload
 * into a flat string map. formatCarriers and formatCountries sort the list they are given, then
 * hand each element to a private builder that makes one bridge map. getCarrierInfoMap also reads
 * the carrier's country and config items through ConfigHelper. The remaining static helpers pick
 * the active subscription from a set, find a carrier's SKU, and match a phone number against a
 * fixed list that RNKiwiModule uses to skip the billing flows.
 */
package io.privatia.kiwi;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.drabeza.carrierbilling.business.model.Carrier;
import com.drabeza.carrierbilling.business.model.CarrierConfigItem;
import com.drabeza.carrierbilling.business.model.Country;
import com.drabeza.carrierbilling.util.ConfigHelper;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KiwiUtils {
    /**
     * Log tag for the unsupported-type warning in formatTrackPayload.
     */
    private static final String MODULE_NAME = "RNKiwiUtils";
    // Phone numbers listed here skip the carrier billing flows and get a fixed result.
    private static final String[] phoneWhitelist = new String[]{
            "30690000000"
    };

    /**
     * Returns the first subscription whose status is ACTIVE, or null for a null set or when none
     * matches; if several are active, which one comes back depends on the set's iteration order.
     */
    public static Subscription getActiveSubscription(Set<Subscription> subscriptions) {
        if (subscriptions == null) {
            return null;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription.getSubscriptionStatus().equals(SubscriptionStatus.ACTIVE)) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * Exact string match against phoneWhitelist, so null or a number written with extra characters
     * such as a leading + or spaces never matches.
     */
    public static Boolean phoneIsWhitelisted(String phone) {
        return Arrays.asList(phoneWhitelist).contains(phone);
    }

    /**
     * Sorts the caller's list in place by carrier name in case-sensitive String order, then maps
     * each carrier. A carrier whose country code has no Country entry maps to null and is left
     * out, so the array can be shorter than the input.
     */
    public static WritableArray formatCarriers(ArrayList<Carrier> carriers) {
        final WritableArray response = new WritableNativeArray();
        // Sort carriers by name
        Collections.sort(carriers, new Comparator<Carrier>() {
            @Override
            public int compare(Carrier carrier1, Carrier carrier2) {
                return carrier1.getCarrierName().compareTo(carrier2.getCarrierName());
            }
        });
        for (Carrier carrier : carriers) {
            WritableMap carrierInfo = KiwiUtils.getCarrierInfoMap(carrier);
            if (carrierInfo != null) {
                response.pushMap(carrierInfo);
            }
        }
        return response;
    }

    /**
     * Sorts the passed list in place by country name and maps every entry; locale is a country
     * code that each country's code is compared against to set the current flag.
     */
    public static WritableArray formatCountries(ArrayList<Country> countries, String locale) {
        WritableArray response = new WritableNativeArray();
        // Sort countries by name
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country country1, Country country2) {
                return country1.getName().compareTo(country2.getName());
            }
        });
        for (Country country : countries) {
            WritableMap countryInfo = KiwiUtils.getCountryInfoMap(country, locale);
            response.pushMap(countryInfo);
        }
        return response;
    }

    /**
     * Walks the carrier's active config items and returns the first non-null SKU; no items, or
     * only null SKUs, give null.
     */
    public static String getSkuByCarrierId(Integer carrierId) {
        Iterable<CarrierConfigItem> configItems = ConfigHelper.getActiveCarrierConfigsByCarrierId(carrierId);
        for (CarrierConfigItem configItem : configItems) {
            String newSku = configItem.getSkuKiwi();
            if (newSku != null) {
                return newSku;
            }
        }
        return null;
    }

    /**
     * Flattens a JS map into strings for the analytics API. Booleans become "true" or "false",
     * numbers go through getDouble so 3 becomes "3.0", and strings pass through unchanged. Nested
     * maps, arrays and null values are logged and dropped; a null payload gives an empty map.
     */
    public static Map<String, String> formatTrackPayload(ReadableMap payload) {
        final Map<String, String> payloadMap = new HashMap<>();
        if (payload == null) {
            return payloadMap;
        }
        ReadableMapKeySetIterator iterator = payload.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = payload.getType(key);
            switch (readableType) {
                case Boolean:
                    payloadMap.put(key, Boolean.toString(payload.getBoolean(key)));
                    break;
                case Number:
                    payloadMap.put(key, Double.toString(payload.getDouble(key)));
                    break;
                case String:
                    payloadMap.put(key, payload.getString(key));
                    break;
                default:
                    Log.w(MODULE_NAME, "'" + readableType + "' not allowed in Analytics tracking payload");
            }
        }
        return payloadMap;
    }

    /**
     * Builds one country entry; current is true only when the code equals locale exactly, e.g.
     * code "US" with locale "US", and a different case such as "us" gives false.
     */
    private static WritableMap getCountryInfoMap(Country country, String locale) {
        final WritableMap countryMap = new WritableNativeMap();
        countryMap.putString("name", country.getName());
        countryMap.putString("code", country.getCode());
        countryMap.putBoolean("current", country.getCode().equals(locale));
        countryMap.putBoolean("allowGiftCard", country.isSupportsGiftCard());
        countryMap.putBoolean("carrierBillingDisabled", country.isDisableCarrierBilling());
        return countryMap;
    }

    /**
     * Returns null when ConfigHelper knows no country for the carrier's code; formatCarriers
     * relies on that null to skip the carrier.
     */
    private static WritableMap getCarrierInfoMap(Carrier carrier) {
        final WritableMap carrierInfo = new WritableNativeMap();
        final String countryCode = carrier.getCountryCode();
        final Country country = ConfigHelper.getCountryByCode(countryCode);
        if (country == null) {
            return null;
        }
        carrierInfo.putInt("id", carrier.getCarrierId());
        carrierInfo.putString("name", carrier.getCarrierName());
        carrierInfo.putString("countryCode", countryCode);
        carrierInfo.putString("countryName", country.getName());
        carrierInfo.putString("termsUrl", carrier.getUrlTerms());
        carrierInfo.putBoolean("allowUnsubscription", carrier.isUnsubscribeEnabled());
        List<CarrierConfigItem> carrierConfigs = ConfigHelper.getCarrierConfigsByCarrierId(carrier.getCarrierId());
        // Only the first config item supplies pricing and sku; with no items both keys are absent
        // from the map rather than set to null.
        if (carrierConfigs != null && carrierConfigs.size() > 0 ) {
            CarrierConfigItem configItem = carrierConfigs.get(0);
            carrierInfo.putString("pricing", configItem.getConfigDescription());
            carrierInfo.putString("sku", configItem.getSkuKiwi());
        }
        return carrierInfo;
    }
}
