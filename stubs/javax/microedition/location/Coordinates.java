/*
 * Stand-in for JSR-179 (javax.microedition.location), which no registry serves: a point given by
 * latitude and longitude in degrees.
 */
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
