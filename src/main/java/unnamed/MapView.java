/*
 * Keeps the map's focus point and cursor as shared static state and draws the map around them.
 * updateVisible chooses which shops lie near the focus, and selectNearby picks the first
 * unselected one close to it. paint draws the map image, the current page of nearby shops, the
 * selected shop and the user marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView
{
  public static double[][] grid = new double[2][6];
  public static int focusX = 0;
  public static int focusY = 0;
  public static int imageIndex = 0;
  public Image userImage = null;
  public static Image[] images = new Image[2];
  public static int cursorX = 0;
  public static int cursorY = 0;
  
  public MapView()
  {
    focusX = 0;
    focusY = 0;
  }
  
  /**
   * Rebuilds nearbyIndices from the shops whose 3x3 marker overlaps a cursorSize square centred on
   * the focus. nearbyCount ends as the match count. nearbyIndices must be able to hold every match.
   * Shops outside lose their status and visibility.
   */
  public final void updateVisible()
  {
    GameController.nearbyCount = 0;
    // Every slot is reset to -1 because paint stops its page loop at the first -1.
    for (int i = 0; i < GameController.nearbyIndices.length; i++) {
      GameController.nearbyIndices[i] = -1;
    }
    for (int i = 0; i < GameController.shopList.length; i++) {
      // The cursor square is centred on the focus: with focus (100, 80) and cursorSize 40 it
      // starts at (80, 60).
      if (0 != GameController.rectsIntersect(focusX - GameController.cursorSize / 2, focusY - GameController.cursorSize / 2, GameController.cursorSize, GameController.cursorSize,
      
        LocationTracker.longitudeToX(GameController.shopList[i].longitude),
        LocationTracker.latitudeToY(GameController.shopList[i].latitude),
        3, 3))
      {
        GameController.nearbyIndices[(GameController.nearbyCount++)] = i;
        GameController.shopList[i].visible = 1;
      }
      else
      {
        GameController.shopList[i].status = 0;
        GameController.shopList[i].visible = 0;
      }
    }
  }
  
  public final void selectNearby()
  {
    if (GameController.mapFocusMode != 0) {
      return;
    }
    for (int i = 0; i < GameController.nearbyCount; i++) {
      if (-1 != GameController.nearbyIndices[i])
      {
        int currentStatus = GameController.shopList[GameController.nearbyIndices[i]].status;
        // Only shops with status 0 are tested, and this 20x20 box starts at the focus rather than
        // being centred on it; the first hit becomes the selected shop and ends the search.
        if (currentStatus == 0) {
          if (0 != GameController.rectsIntersect(focusX, focusY, 20, 20,
            LocationTracker.longitudeToX(GameController.shopList[GameController.nearbyIndices[i]].longitude),
            LocationTracker.latitudeToY(GameController.shopList[GameController.nearbyIndices[i]].latitude), 5, 5))
          {
            GameController.selectedShopIndex = GameController.nearbyIndices[i];
            GameController.shopList[GameController.nearbyIndices[i]].status = 1;
            GameController.shopList[GameController.nearbyIndices[i]].setColors(16722474, 16777215);
            if (GameController.autoReceiveSetting == 1) {
              GameController.changeState(9);
            }
            return;
          }
        }
      }
    }
  }
  
  public final void paint(Graphics g)
  {
    int pageCount = 0;
    if (DataLoader.loaded == 1)
    {
      g.setClip(6, 31, 228, 261);
      // Anchor 20 is TOP|LEFT; the offset puts map pixel (focusX, focusY) at screen (120, 161),
      // near the middle of the 228x261 clip area.
      g.drawImage(images[imageIndex], 6 - focusX + 114, 31 - focusY + 130, 20);
      
      // At most 9 shops are shown from nearbyPage: with 20 nearby and page 18, only 2 are drawn.
      pageCount = Math.min(GameController.nearbyCount - GameController.nearbyPage, 9);
      for (int i = GameController.nearbyPage; (i < GameController.nearbyPage + pageCount) && (-1 != GameController.nearbyIndices[i]); i++) {
        if (GameController.mapFocusMode != 2) {
          GameController.shopList[GameController.nearbyIndices[i]].paint(g);
        }
      }
      // The selected shop is drawn last, with its label, so it stays on top in any focus mode.
      if (-1 != GameController.selectedShopIndex)
      {
        GameController.shopList[GameController.selectedShopIndex].showLabel = 1;
        GameController.shopList[GameController.selectedShopIndex].paint(g);
      }
    }
    g.setClip(6, 31, 228, 261);
    // Anchor 33 is BOTTOM|HCENTER, so in mode 0 the user marker stands on the screen centre; other
    // modes place it at the user's converted position and mark the centre with benchmarkImage.
    if (GameController.mapFocusMode == 0)
    {
      g.drawImage(userImage, 120, 160, 33);
      g.setColor(0);
      g.drawRect(cursorX, cursorY, GameController.cursorSize, GameController.cursorSize);
    }
    else
    {
      g.drawImage(userImage, GameController.toScreenX(GameController.userX), GameController.toScreenY(GameController.userY), 33);
      g.setColor(0);
      g.drawRect(cursorX, cursorY, GameController.cursorSize, GameController.cursorSize);
      
      g.drawImage(GameController.benchmarkImage, 120, 160, 3);
    }
    // Widens the clip again so later drawing on the same Graphics is not cut to the map area.
    g.setClip(0, 0, 1000, 1000);
  }
}
