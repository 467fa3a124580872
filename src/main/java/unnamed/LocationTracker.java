/*
 * Receives fixes from the platform location API and converts coordinates to map pixels.
 * startTracking gets a provider asking for 500-metre horizontal accuracy and registers this object
 * as listener. run calls it once, then again on each pass while lost is true. locationUpdated
 * stores the fix and either moves the map focus or the user position, depending on GameController
 * modes. longitudeToX and latitudeToY interpolate linearly inside the current MapView.grid entry.
 */
package unnamed;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public final class LocationTracker implements LocationListener, Runnable {
	public static double longitude;
	public static double latitude;
	public LocationProvider provider;
	/**
	 * Set when getting a provider throws or an update has no coordinates; cleared by startTracking
	 * and by each update with coordinates.
	 */
	public static boolean lost = false;
	
	public void startTracking() {

		lost = false;
		try {
			Criteria criteria = new Criteria();
			criteria.setHorizontalAccuracy(500);
			criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPreferredResponseTime(Criteria.NO_REQUIREMENT);
			criteria.setPreferredPowerConsumption(Criteria.NO_REQUIREMENT);
			criteria.setCostAllowed(true);
			criteria.setSpeedAndCourseRequired(true);
			criteria.setAltitudeRequired(true);
			criteria.setAddressInfoRequired(false);
			// An existing provider is reused, so the criteria apply only until one is obtained.
			if (this.provider == null) {
				this.provider = LocationProvider.getInstance(criteria);
			}
		} catch (Exception ex) {
			// As with a lost fix: the map shows no GPS, and run tries again.
			lost = true;
			GameController.gpsAvailable = 0;
			return;
		}
		
		// LocationProvider.getInstance returns null when no provider meets the criteria; no
		// listener is registered then, and lost stays false.
		if (this.provider == null)
		{
			return;
		}
		// Interval -1 requests the provider's default update interval.
		this.provider.setLocationListener(this,-1, 0, 5);
	}

	public void locationUpdated(LocationProvider provider, Location location) {
		try {
			Coordinates qcoord = location.getQualifiedCoordinates();
			if (qcoord != null) {
				longitude = qcoord.getLongitude();
				latitude = qcoord.getLatitude();
				int longitudeDegrees = (int)longitude;
				int latitudeDegrees = (int)latitude;
				lost = false;
				GameController.gpsAvailable = 1;
				// The degrees are truncated, so this holds whenever both values lie strictly
				// between -1 and 1; such a fix is replaced by fixed coordinates.
				if (longitudeDegrees == 0 && latitudeDegrees == 0) {
					longitude = 113.2786;
					latitude = 23.12923;
				}
				// The view follows GPS only when both modes are 0. Otherwise the position is kept
				// in userX and userY.
				if (GameController.mapFocusMode == 0 && GameController.menuMode == 0) {
					MapView.focusX = longitudeToX(longitude);
					MapView.focusY = latitudeToY(latitude);
					GameController.focusGpsX = longitude;
					GameController.focusGpsY = latitude;
				} else {
					GameController.userX = longitudeToX(longitude);
					GameController.userY = latitudeToY(latitude);
				}
			} else {
				lost = true;
				GameController.gpsAvailable = 0;
				// With no coordinates and no focus longitude yet, the view centres on the grid
				// entry's midpoint, as DataLoader does.
				if (GameController.focusGpsX == 0) {
					if (MapView.grid != null) {
						System.out.println("aaaaaaaaaaaaaaaaaaaaa");
						GameController.focusGpsX = (MapView.grid[MapView.imageIndex][0]
								+ MapView.grid[MapView.imageIndex][1]) / 2;
						GameController.focusGpsY = (MapView.grid[MapView.imageIndex][2]
								+ MapView.grid[MapView.imageIndex][3]) / 2;
					}
					MapView.focusX = longitudeToX(GameController.focusGpsX);
					MapView.focusY = latitudeToY(GameController.focusGpsY);
					return;
				}
				
			}
		} catch (Exception e) {
		}
	}

	public void providerStateChanged(LocationProvider provider, int newState) {
	}

	public static final int longitudeToX(double longitude) {
		double[] gp = MapView.grid[MapView.imageIndex];
		// gp[4] is the pixel width across the longitude span gp[0] to gp[1]. For example,
		// gp[0]=113.0, gp[1]=113.4, gp[4]=800 and longitude 113.1 give 800*0.1/0.4 = 200. The cast
		// truncates toward zero.
		int mapScreenX = (int)(gp[4] * (longitude - gp[0]) / (gp[1] - gp[0]));
		return mapScreenX;
	}

	public static final int latitudeToY(double latitude) {
		double[] gp = MapView.grid[MapView.imageIndex];
		// Y grows away from gp[2]; for example, gp[2]=23.2, gp[3]=23.0, gp[5]=600 and latitude
		// 23.15 give 600*0.05/0.2 = 150.
		int mapScreenY = (int)(gp[5] * (gp[2] - latitude) / (gp[2] - gp[3]));
		return mapScreenY;
	}
	
	/**
	 * The loop runs without pausing and calls startTracking again on every pass while lost is
	 * true.
	 */
	public void run() {
		this.startTracking();
		while(true) {
			if (lost)
				this.startTracking();
		}
	}
}
