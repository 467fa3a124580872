/*
 * Stand-in for JSR-179 (javax.microedition.location): a plain stand-in for the phone's GPS device.
 * Its fixes come from the system property syrilix.gps, a list of longitude,latitude pairs split
 * by ';' (for example "116.397,39.909;116.402,39.912"). They are delivered in turn, one each
 * interval, and the last one is repeated; a new value of the property starts again from its first
 * fix. Without the property the device has no fix and delivers Locations without coordinates.
 */
package javax.microedition.location;

import java.util.StringTokenizer;
import java.util.Vector;

public class LocationProvider {
    /** The interval, in seconds, used when a listener asks for the default (-1). */
    public static final int DEFAULT_INTERVAL = 1;

    private LocationListener listener;
    private Thread reporter;

    private LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    /**
     * Replaces the listener; null stops the reports. timeout and maxAge do not matter to a device
     * that answers at once.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        this.listener = listener;
        reporter = null;
        if (listener == null) {
            return;
        }
        final long period = 1000L * (interval == -1 ? DEFAULT_INTERVAL : interval);
        reporter = new Thread() {
            public void run() {
                String setting = null;
                Vector fixes = new Vector();
                int next = 0;
                while (true) {
                    String now = System.getProperty("syrilix.gps");
                    if (now == null ? setting != null : !now.equals(setting)) {
                        setting = now;
                        fixes = parse(now);
                        next = 0;
                    }
                    QualifiedCoordinates fix = fixes.isEmpty() ? null : (QualifiedCoordinates) fixes.elementAt(next);
                    if (!report(this, new Location(fix))) {
                        return;
                    }
                    if (next < fixes.size() - 1) {
                        next++;
                    }
                    try {
                        Thread.sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        reporter.setDaemon(true);
        reporter.start();
    }

    private static Vector parse(String setting) {
        Vector fixes = new Vector();
        if (setting != null) {
            StringTokenizer pairs = new StringTokenizer(setting, ";");
            while (pairs.hasMoreTokens()) {
                String pair = pairs.nextToken().trim();
                int comma = pair.indexOf(',');
                double longitude = Double.parseDouble(pair.substring(0, comma).trim());
                double latitude = Double.parseDouble(pair.substring(comma + 1).trim());
                fixes.addElement(new QualifiedCoordinates(latitude, longitude));
            }
        }
        return fixes;
    }

    private boolean report(Thread thread, Location location) {
        LocationListener target;
        synchronized (this) {
            if (thread != reporter) {
                return false;
            }
            target = listener;
        }
        target.locationUpdated(this, location);
        return true;
    }
}
