/*
 * Loads a city's records and map images on a background thread, then centres the map on the
 * current grid entry. City id 1 switches to the bundled city 10 read from resources, stores that
 * id and adds it to the saved history. Any other id reads cached files from the device file
 * system; if loadCachedData or loadMap returns 0, GameController gets netErrorType 1 and state 3.
 * Otherwise, and always for city 10, loaded is set to 1 once the focus is computed.
 */
package unnamed;

import java.io.DataInputStream;

public final class DataLoader implements Runnable {

	public static int loaded = 0;
	public void run() {
		if (Integer.parseInt(GameController.cityId) == 1) {
			System.out.println("first get in");
			// The id changes before the writes and the history entry below, so they record 10, not
			// 1.
			GameController.cityId = "10";
			DataInputStream mapFile = null;
			try {
				// Failures in either resource load are swallowed, so the focus below is computed
				// from whatever grid is present.
				mapFile = GameController.musicNetLoader.loadResource("/res/10.dat", 0);
				GameController.musicNetLoader.readCityRecords(mapFile);
				mapFile.close();
			} catch (Exception e) {

			}
			try
			{
				mapFile = GameController.musicNetLoader.loadResource("/res/map_10.dat", 1);
				GameController.musicNetLoader.readMapImages(mapFile);
				mapFile.close();
			}
			catch (Exception e)
			{
				
			}
			// The focus is the midpoint of the grid entry's bounds. Columns 0 and 1 are the
			// longitude bounds and 2 and 3 the latitude bounds, as longitudeToX and latitudeToY
			// read them; for example, bounds 113.0 and 113.4 give 113.2.
			GameController.focusGpsX = (MapView.grid[MapView.imageIndex][0]
					+ MapView.grid[MapView.imageIndex][1]) / 2;
			GameController.focusGpsY = (MapView.grid[MapView.imageIndex][2]
					+ MapView.grid[MapView.imageIndex][3]) / 2;
			// Each step is a twentieth of the span, made positive below so the order of the bounds
			// does not matter; for example, 113.0 and 113.4 give 0.02.
			GameController.stepX = (MapView.grid[MapView.imageIndex][0] - MapView.grid[MapView.imageIndex][1]) / 20;
			GameController.stepY = (MapView.grid[MapView.imageIndex][2] - MapView.grid[MapView.imageIndex][3]) / 20;
			GameController.stepX = GameController.stepX < 0 ? (-GameController.stepX) : GameController.stepX;
			GameController.stepY = GameController.stepY < 0 ? (-GameController.stepY) : GameController.stepY;
			MapView.focusX = LocationTracker.longitudeToX(GameController.focusGpsX);
			MapView.focusY = LocationTracker.latitudeToY(GameController.focusGpsY);
			loaded = 1;
			// Record 2 of the DataVersion store holds the current city id as text.
			RecordStorage.writeRecord(GameController.cityId.getBytes(),"DataVersion", 2);
			
			// Adds the city and its version text at the next history slot; saveHistory(1) then
			// writes every slot.
			GameController.iRecentHist[GameController.iNumHist] = Integer.parseInt(GameController.cityId);
			GameController.sRecentHist[GameController.iNumHist++] = GameController.dataVersionText;
			RecordStorage.saveHistory(1);
			
		} else {
			int r = 0;
			// A result of 0 counts as failure, and the early return leaves loaded unchanged.
			if ((r = GameController.musicNetLoader.loadCachedData(("file:///c:/other/data" + GameController.cityId))) == 0) {
				GameController.netErrorType = 1;	
				GameController.changeState(3);
				return;
			}
			// This result is checked only after the focus and steps are recomputed, so they change
			// even when loadMap returns 0.
			int r2 = GameController.musicNetLoader.loadMap(("file:///c:/other/map_" + GameController.cityId));
			GameController.focusGpsX = (MapView.grid[MapView.imageIndex][0]
					+ MapView.grid[MapView.imageIndex][1]) / 2;
			GameController.focusGpsY = (MapView.grid[MapView.imageIndex][2]
					+ MapView.grid[MapView.imageIndex][3]) / 2;
			
			GameController.stepX = (MapView.grid[MapView.imageIndex][0] - MapView.grid[MapView.imageIndex][1]) / 20;
			GameController.stepY = (MapView.grid[MapView.imageIndex][2] - MapView.grid[MapView.imageIndex][3]) / 20;
			GameController.stepX = GameController.stepX < 0 ? (-GameController.stepX) : GameController.stepX;
			GameController.stepY = GameController.stepY < 0 ? (-GameController.stepY) : GameController.stepY;
			MapView.focusX = LocationTracker.longitudeToX(GameController.focusGpsX);
			MapView.focusY = LocationTracker.latitudeToY(GameController.focusGpsY);
			if (r2 == 0){
				GameController.netErrorType = 1;	
				GameController.changeState(3);
				return;
			}
			loaded = 1;
		}
	}

}
