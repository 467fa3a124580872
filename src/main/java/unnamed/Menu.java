/*
 * Draws and drives a pop-up menu whose state is all static. A caller clears it and adds label ids,
 * so the panel grows upward from a fixed bottom edge. onKey moves the highlight with wrap-around,
 * closes the menu, or hands the chosen id to onItemSelected, which changes GameController's screen
 * state, paging or map focus. Each id indexes labels and picks the switch case.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
  public static int lastState = 0;
  public static int selected = 0;
  public static int left = 0;
  public static int top = 0;
  public static int width = 0;
  public static int height = 0;
  public static int pendingState = 0;
  public static int borderColor = 0;
  public static int backColor = 0;
  public static int highlightColor = 0;
  public static int textColor = 0;
  public static int highlightWidth = 0;
  public static int rowHeight = 0;
  public static int textX = 0;
  public static int[] itemIds = new int[20];
  public static int itemCount = 0;
  /**
   * Id lists; each value is an index into labels (0 to 14) and a case number in onItemSelected.
   */
  public static int[] defaultIds = {
    14, 8, 9, 10, 11, 12 };
  public static int[] extraIds = {5, 6, 0, 2, 1, 3, 10, 11, 12};
  public static int[] mainIds = {
    14, 5, 6, 10, 11, 12 };
  public static int[] restrictedIds = {
    14, 10, 11, 12 };
  public static String[] labels = {
    "\u641c\u7d22", "\u8bbe\u7f6e", "\u57ce\u5e02", "\u6536\u85cf\u5217\u8868", "\u66f4\u65b0\u6570\u636e", 
    "\u4e0a\u4e00\u9875", 
    "\u4e0b\u4e00\u9875",
    "\u5220\u9664", "\u6536\u85cf", "\u5730\u56fe\u5b9a\u4f4d", 
    "\u5e2e\u52a9", 
    "\u5173\u4e8e", 
    "\u9000\u51fa\u5e94\u7528",
    "\u4fdd\u5b58\u70ed\u70b9", "\u8fd4\u56de" };
  
  public Menu() {}
  
  /**
   * Only position, size, colours and row geometry are stored, and the selection goes back to the
   * first row.
   */
  public final void setLayout(int x, int y, int w, int h, int border, int panelColor, int highlight, int text, int pad, int margin, int highlightW, int rowH, int textLeft, int align)
  {
    left = x;
    top = y;
    width = w;
    height = h;
    borderColor = border;
    backColor = panelColor;
    highlightColor = highlight;
    textColor = text;
    selected = 0;
    highlightWidth = highlightW;
    rowHeight = rowH;
    textX = textLeft;
  }
  
  public final void onKey(int keyCode)
  {
    // Key 17 closes the menu by returning to GameController.previousState. Keys 12 and 13 move up
    // and down with wrap-around, so with 4 items key 12 on row 0 selects row 3. Key 14 activates
    // the row.
    if (keyCode == 17)
    {
      pendingState = 0;
      GameController.currentState = GameController.previousState;
    }
    else if (keyCode == 12)
    {
      selected -= 1;
      if (selected < 0) {
        selected = (itemCount - 1);
      }
    }
    else if (keyCode == 13)
    {
      selected += 1;
      if (selected > itemCount - 1) {
        selected = 0;
      }
    }
    else if (keyCode == 14)
    {
      onItemSelected(itemIds[selected]);
    }
  }
  
  public final void paint(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(backColor);
    // The fill stays one pixel inside the border, which is drawn last so it is not covered.
    g.fillRect(left + 1, top + 1, width - 1, height - 1);
    g.setFont(GameScreen.font);
    for (int i = 0; i < itemCount; i++)
    {
      if (i == selected)
      {
        g.setColor(highlightColor);
        g.fillRect(textX - 2, top + rowHeight * i, highlightWidth, rowHeight);
      }
      g.setColor(textColor);
      // Rows start at top and step down by rowHeight; anchor 20 is TOP|LEFT.
      g.drawString(labels[itemIds[i]], textX, top + rowHeight * i, 20);
    }
    g.setColor(borderColor);
    g.drawRect(left, top, width, height);
  }
  
  /**
   * The panel grows upward: after clear sets top to 295, three items with rowHeight 20 give top
   * 235 and height 60, so the bottom edge stays at 295. itemIds has 20 slots, so at most 20 items
   * fit between clears.
   */
  public final void addItem(int labelId)
  {
    itemIds[(itemCount++)] = labelId;
    height += rowHeight;
    top -= rowHeight;
  }
  
  public final void clear()
  {
    itemCount = 0;
    height = 0;
    top = 295;
  }
  
  /**
   * The parameter shadows the static selected, so the highlighted row is left as it is. Ids 4, 7
   * and 13 do nothing.
   */
  public final void onItemSelected(int selected)
  {
    System.out.println("in menu switch index = " + selected);
    switch (selected)
    {
    case 0: 
      GameController.changeState(6);
      break;
    case 1: 
      GameController.changeState(10);
      break;
    case 2: 
      GameController.changeState(20);
      break;
    case 3: 
      GameController.changeState(8);
      break;
    case 4: 
      break;
    case 5: 
      // For the previous page, the map list (previousState 4) steps back 9 shops and the result
      // list (7) steps back 8 rows, each clamped at 0. The menu then returns to that screen
      // directly, records 5 as the state it came from, and clears the selected shop.
      if (GameController.previousState == 4)
      {
        GameController.nearbyPage -= 9;
        if (GameController.nearbyPage <= 0) {
          GameController.nearbyPage = 0;
        }
      }
      else if (GameController.previousState == 7)
      {
        GameController.resultScrollOffset -= 8;
        if (GameController.resultScrollOffset < 0) {
          GameController.resultScrollOffset = 0;
        }
      }
      GameController.currentState = GameController.previousState;
      GameController.previousState = 5;
      GameController.selectedShopIndex = -1;
      break;
    case 6: 
      if (GameController.previousState == 4)
      {
        System.out.println("1111111" + (GameController.nearbyPage + 9) + "   " + GameController.nearbyIndices.length);
        // The map list moves forward only while another page exists: with 20 nearby shops, page 9
        // advances to 18, but page 18 stays because 27 is not below 20.
        if (GameController.nearbyPage + 9 < GameController.nearbyCount) {
          GameController.nearbyPage += 9;
        }
      }
      else if ((GameController.previousState == 7) && (GameController.resultScrollOffset < GameController.iresult.length - 8))
      {
        GameController.resultScrollOffset += 8;
        // On a short last page the cursor moves up to its last row.
        GameController.cursorIndex = Math.min(GameController.cursorIndex, GameController.resultCount - GameController.resultScrollOffset - 1);
      }
      GameController.currentState = GameController.previousState;
      GameController.previousState = 5;
      GameController.selectedShopIndex = -1;
      break;
    case 7: 
      break;
    case 8: 
      GameController.addFavourite(GameController.selectedShopIndex);
      RecordStorage.saveFavorites();
      GameController.changeState(GameController.previousState);
      break;
    case 9: 
      // The current mode is kept in savedFocusMode so case 14 can restore it. The map is then
      // centred on the selected shop.
      GameController.savedFocusMode = GameController.mapFocusMode;
      GameController.mapFocusMode = 2;
      GameController.shopList[GameController.selectedShopIndex].status = 1;
      MapView.focusX = LocationTracker.longitudeToX(GameController.shopList[GameController.selectedShopIndex].longitude);
      MapView.focusY = LocationTracker.latitudeToY(GameController.shopList[GameController.selectedShopIndex].latitude);
      
      System.out.println("dFocusGPSX = " + GameController.shopList[GameController.selectedShopIndex].longitude + " dFocusGPSY" + GameController.shopList[GameController.selectedShopIndex].latitude);
      
      GameController.previousState = 5;
      GameController.currentState = 4;
      break;
    case 10: 
      // lastState remembers the screen behind the menu, so Back from state 11 or 12 can return to
      // it.
      lastState = GameController.previousState;
      System.out.println("gotohelp iHALastState= " + lastState);
      GameController.changeState(11);
      break;
    case 11: 
      lastState = GameController.previousState;
      System.out.println("gotoabout iHALastState= " + lastState);
      GameController.changeState(12);
      break;
    case 12: 
      GameController.confirmChoice = 0;
      break;
    case 13: 
      break;
    case 14: 
      // Back depends on where the menu was opened. From 20, 8 or 7 it resets menuMode and goes to
      // 4. From 4 it restores the focus mode saved by id 9 and shows 9. From 9, menuMode picks 8,
      // 7 or 4. From 11 or 12 it returns to lastState.
      if ((GameController.previousState == 20) || (GameController.previousState == 8) || (GameController.previousState == 7))
      {
        GameController.menuMode = 0;
        GameController.changeState(4);
      }
      else if (GameController.previousState == 4)
      {
        GameController.mapFocusMode = GameController.savedFocusMode;
        GameController.currentState = 9;
        GameController.previousState = 4;
      }
      else if (GameController.previousState == 9)
      {
        if (GameController.menuMode == 1) {
          GameController.currentState = 8;
        } else if (GameController.menuMode == 2) {
          GameController.currentState = 7;
        } else if (GameController.menuMode == 0) {
          GameController.changeState(4);
        }
      }
      else if ((GameController.previousState == 11) || (GameController.previousState == 12))
      {
        pendingState = 0;
        GameController.currentState = lastState;
      }
      break;
    }
  }
}
