/*
 * Stand-in for JSR-179 (javax.microedition.location): the coordinates of a fix.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    public QualifiedCoordinates(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
