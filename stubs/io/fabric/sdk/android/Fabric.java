// Stand-in for Fabric (crash reporting service, not served): records the kits it starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        for (Kit kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return singleton;
    }

    /** The started kit of that class, or null. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        for (Kit kit : singleton == null ? new Kit[0] : singleton.kits) {
            if (kitClass.isInstance(kit)) {
                return kitClass.cast(kit);
            }
        }
        return null;
    }
}
