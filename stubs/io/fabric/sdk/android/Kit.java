// Stand-in for Fabric's Kit: a service Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
