package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map viewport. Its position, cursor and images are static, so every instance shares them; the
 * constructor only re-centres the focus.
 */
public final class MapView
{
  public static double[][] grid = new double[2][6];
  public static int focusX = 0;
  public static int focusY = 0;
  public static int imageIndex = 0;
  public Image background = null;
  public static Image[] images = new Image[2];
  public static int cursorX = 0;
  public static int cursorY = 0;
  
  public MapView()
  {
    focusX = 0;
    focusY = 0;
  }
  
  /**
   * Rebuilds nearbyIndices from the shops whose 3x3 marker overlaps a pageSize square centred on
   * the focus. spareIndex ends as the match count. nearbyIndices must be able to hold every match.
   * Shops outside lose their status and visibility.
   */
  public final void updateVisible()
  {
    int iHAMapSelectCount = 0;
    
    // The -1 fill marks the end of the list, and paint stops at the first -1.
    GameController.nearbyCount = 0;
    for (int iPLoop = 0; iPLoop < GameController.nearbyIndices.length; iPLoop++) {
      GameController.nearbyIndices[iPLoop] = -1;
    }
    for (int iPLoop = 0; iPLoop < GameController.shopList.length; iPLoop++) {
      if (0 != GameController.rectsIntersect(focusX - GameController.cursorSize / 2, focusY - GameController.cursorSize / 2, GameController.cursorSize, GameController.cursorSize,
      
        LocationTracker.longitudeToX(GameController.shopList[iPLoop].longitude),
        LocationTracker.latitudeToY(GameController.shopList[iPLoop].latitude),
        3, 3))
      {
        GameController.nearbyIndices[(GameController.nearbyCount++)] = iPLoop;
        GameController.shopList[iPLoop].visible = 1;
      }
      else
      {
        GameController.shopList[iPLoop].status = 0;
        GameController.shopList[iPLoop].visible = 0;
      }
    }
  }
  
  /**
   * Works only in mapFocusMode 0. It selects the first unselected nearby shop whose 5x5 marker
   * overlaps a 20x20 box whose top-left corner is the focus, then stops.
   */
  public final void selectNearby()
  {
    if (GameController.mapFocusMode != 0) {
      return;
    }
    int iHAMapSelectCount = 0;
    for (int iPLoop = 0; iPLoop < GameController.nearbyCount; iPLoop++) {
      if (-1 != GameController.nearbyIndices[iPLoop])
      {
        int iHAClickX = 0;
        int currentStatus = GameController.shopList[GameController.nearbyIndices[iPLoop]].status;
        if (currentStatus == 0) {
          if (0 != GameController.rectsIntersect(focusX, focusY, 20, 20,
            LocationTracker.longitudeToX(GameController.shopList[GameController.nearbyIndices[iPLoop]].longitude),
            LocationTracker.latitudeToY(GameController.shopList[GameController.nearbyIndices[iPLoop]].latitude), 5, 5))
          {
            GameController.selectedShopIndex = GameController.nearbyIndices[iPLoop];
            GameController.shopList[GameController.nearbyIndices[iPLoop]].status = 1;
            GameController.shopList[GameController.nearbyIndices[iPLoop]].setColors(16722474, 16777215);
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
    int iHAPageCount = 0;
    if (DataLoader.loaded == 1)
    {
      g.setClip(6, 31, 228, 261);
      // Anchor 20 is TOP|LEFT, and the offset puts the focus point at the clip centre. For
      // example, focusX 300 gives x = 6 - 300 + 114 = -180.
      g.drawImage(images[imageIndex], 6 - focusX + 114, 31 - focusY + 130, 20);
      
      iHAPageCount = 0;
      // A page shows at most 9 entries from nearbyPage on. The loop also stops at a -1.
      iHAPageCount = Math.min(GameController.nearbyCount - GameController.nearbyPage, 9);
      for (int iPLoop = GameController.nearbyPage; (iPLoop < GameController.nearbyPage + iHAPageCount) && (-1 != GameController.nearbyIndices[iPLoop]); iPLoop++) {
        if (GameController.mapFocusMode != 2) {
          GameController.shopList[GameController.nearbyIndices[iPLoop]].paint(g);
        }
      }
      // The selected shop is drawn again with its label, after the others, so it stays on top.
      if (-1 != GameController.selectedShopIndex)
      {
        GameController.shopList[GameController.selectedShopIndex].showLabel = 1;
        GameController.shopList[GameController.selectedShopIndex].paint(g);
      }
    }
    g.setClip(6, 31, 228, 261);
    if (GameController.mapFocusMode == 0)
    {
      // Anchor 33 is HCENTER|BOTTOM.
      g.drawImage(background, 120, 160, 33);
      g.setColor(0);
      g.drawRect(cursorX, cursorY, GameController.cursorSize, GameController.cursorSize);
    }
    else
    {
      g.drawImage(background, GameController.toScreenX(GameController.userX), GameController.toScreenY(GameController.userY), 33);
      g.setColor(0);
      g.drawRect(cursorX, cursorY, GameController.cursorSize, GameController.cursorSize);
      
      // Anchor 3 centres the image on 120,160.
      g.drawImage(GameController.benchmarkImage, 120, 160, 3);
    }
    // Widens the clip again so later drawing is not cut to the map area.
    g.setClip(0, 0, 1000, 1000);
  }
}
