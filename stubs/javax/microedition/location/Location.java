/*
 * Stand-in for JSR-179 (javax.microedition.location): one report of the GPS device; its
 * coordinates are null while the device has no fix.
 */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;

    public Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
