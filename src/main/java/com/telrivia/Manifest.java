/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.telrivia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.drabeza.omd_latam.permission.C2D_MESSAGE";
  }
}
