/*
 * Stand-in for JSR-179 (javax.microedition.location): what a caller asks of a provider. The
 * stand-in GPS device meets every request, so the requests change nothing.
 */
package javax.microedition.location;

public class Criteria {
    public static final int NO_REQUIREMENT = 0;

    public void setHorizontalAccuracy(int accuracy) {
    }

    public void setVerticalAccuracy(int accuracy) {
    }

    public void setPreferredResponseTime(int time) {
    }

    public void setPreferredPowerConsumption(int level) {
    }

    public void setCostAllowed(boolean costAllowed) {
    }

    public void setSpeedAndCourseRequired(boolean required) {
    }

    public void setAltitudeRequired(boolean required) {
    }

    public void setAddressInfoRequired(boolean required) {
    }
}
