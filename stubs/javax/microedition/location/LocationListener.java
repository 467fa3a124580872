/*
 * Stand-in for JSR-179 (javax.microedition.location): receives the provider's reports.
 */
package javax.microedition.location;

public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
