/*
 * Reads settings from the application's manifest meta-data and builds server urls by joining the
 * configured base with an endpoint's path. The meta-data is fetched again from the PackageManager
 * on each call and never cached. resolve, getEndpointUrl and getEndpoint return the same string.
 * The class also lists this app's own broadcast receivers for an action and reports a fixed sync
 * buffer limit.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's configuration, read from the application's manifest meta-data
 * ("com.drabeza.kiwi.sdk." + key), and the urls of the core server's calls.
 */
public class EndpointResolver {

    private static final String METADATA_PREFIX = "com.drabeza.kiwi.sdk.";
    /**
     * A constant; getSyncBufferLimit returns it without looking at the manifest.
     */
    private static final int SYNC_BUFFER_LIMIT = 50;

    private static EndpointResolver instance;
    private final Context context;

    private EndpointResolver(Context applicationContext) {
        this.context = applicationContext;
    }

    public static synchronized EndpointResolver getInstance(Context context) {
        if (instance == null) {
            instance = new EndpointResolver(context.getApplicationContext());
        }
        return instance;
    }

    public String resolve(ServiceEndpoint endpoint) {
        return getEndpoint(endpoint);
    }

    public String getEndpointUrl(ServiceEndpoint endpoint) {
        return getEndpoint(endpoint);
    }

    public String getEndpoint(ServiceEndpoint endpoint) {
        // The base and path are joined by plain concatenation, with no separator added. If the
        // base key is missing, Java string concatenation puts "null" in front of the path.
        return getManifestMetadata("core.customEndpoint") + endpoint.getPath();
    }

    public String getApplicationKey() {
        return getManifestMetadata("applicationKey");
    }

    public boolean isSandboxEnabled() {
        Bundle metaData = getMetaData();
        // Both a missing meta-data bundle and a missing key read as false.
        return metaData != null && metaData.getBoolean(METADATA_PREFIX + "sandbox");
    }

    public String getManifestMetadata(String key) {
        Bundle metaData = getMetaData();
        // Returns null when the meta-data cannot be read or has no value for the key.
        return metaData != null ? metaData.getString(METADATA_PREFIX + key) : null;
    }

    /**
     * Fully qualified names of this application's receivers whose intent filter has the action.
     */
    public Iterable<String> getSilentReceivers(String pushAction) {
        // setPackage limits the query to receivers of this application.
        Intent intent = new Intent(pushAction).setPackage(context.getPackageName());
        List<String> receivers = new ArrayList<>();
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // activityInfo.name is the receiver's class name as declared in the manifest.
            receivers.add(receiver.activityInfo.name);
        }
        return receivers;
    }

    public int getSyncBufferLimit() {
        return SYNC_BUFFER_LIMIT;
    }

    private Bundle getMetaData() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(this, "KIWI_SDK", "Could not read the manifest meta-data.", e);
            // Callers treat null as "no meta-data": getManifestMetadata returns null and
            // isSandboxEnabled returns false.
            return null;
        }
    }
}
