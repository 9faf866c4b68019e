/*
 * Treats a successful DNS lookup of one fixed host as internet access. Any exception, including a
 * failed lookup, gives false. The call blocks until the name resolves or fails.
 */
package com.drabeza.carrierbilling.util;

import java.net.InetAddress;

public class NetworkUtil {

    public static boolean isInternetAvailable() {

        boolean internetAvailable = false;

        try {

            InetAddress ip = InetAddress.getByName("google.com");

            if (ip != null) {
                internetAvailable = true;
            }

        } catch (Exception e) {

            internetAvailable = false;
        }

        return internetAvailable;
    }

}
