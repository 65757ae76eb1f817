/* Stand-in for Fabric (crash reporting, not rebuilt here): starting it only logs. */
package io.fabric.sdk.android;

/** A part that Fabric starts. */
public abstract class Kit {
}
