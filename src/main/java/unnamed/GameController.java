/*
 * Runs a city map and shop finder as a frame-driven state machine: changeState sets up each screen
 * once, and updateState polls MusicNetLoader's static requestStatus and connectType each frame to
 * move between startup, version check, data download, map, search and detail screens. Startup
 * state 18 turns frameCounter into load steps for enterState, which reads stored records, builds
 * the menu, map view and city grid, and finally asks for the version check. shopList is the shared
 * store: iresult, favourIds, nearbyIndices and selectedShopIndex all hold indexes into it.
 * handleKeyInput and commandAction only change these statics and call changeState; paintState
 * reads them to draw.
 */
package unnamed;

import syrilix.GMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Screen state machine kept in static fields. changeState prepares a screen once, updateState
 * advances it each frame, paintState draws it and handleKeyInput routes key presses to it. The one
 * instance, GMidlet.controller, owns the search and settings forms and receives their commands.
 */
public final class GameController implements CommandListener {
   /**
    * -1 means no exit dialog. 0 highlights the yes row and 1 the no row. While it is not -1,
    * paintState draws only the dialog and handleKeyInput routes keys only to it.
    */
   public static int confirmChoice = -1;
   /**
    * Set to 1 when the search form opens. The first later entry into state 7 resets the result
    * cursor and sets it back to -1.
    */
   public static int searchOpen = -1;
   /**
    * When this is 1, the network error screen in state 17 shows the exit text and the select key
    * quits. Any other value returns to the map. State 18 clears it.
    */
   public static int netErrorType = 0;
   public static TextBox scrollPane;
   public static int searchType;
   public static byte[] splashText = null;
   public static int autoReceiveSetting = 0;
   public static double stepX = 0.0D;
   public static double stepY = 0.0D;
   public static double focusGpsX = 0.0D;
   public static double focusGpsY = 0.0D;
   public static int userX;
   public static int userY;
   public static int resultScrollOffset = 0;
   public static String cityId = "0";
   public static String dataVersionText = "";
   /**
    * Reset to 0 by changeState and incremented at the start of each updateState, so it counts the
    * frames spent in the current state. State 18 uses it as a load step, and the blinking and
    * animated screens test its low bits.
    */
   public static int frameCounter;
   public static int currentState;
   public static int previousState;
   public static int lastUiState;
   /**
    * mapFocusMode 0 follows the user, 1 is set by the map direction keys, and 2 blocks digit
    * selection, scrolling and opening details on the map while the zoom keys centre on the
    * selected shop.
    */
   public static int savedFocusMode = 0;
   public static int mapFocusMode = 0;
   /**
    * 0 means the detail screen came from the map, 1 from the favourites list and 2 from search
    * results. The detail screen's back key uses it to choose where to return.
    */
   public static int menuMode = 0;
   public static int noHotPointFlag = 0;
   public static String statusMessage = null;
   public static Menu menuScreen = null;
   public static MapView mapView = null;
   public static Image mapBackground = null;
   public static Image zedangImage = null;
   public static Image menuBarImage = null;
   public static Image infoBarImage = null;
   public static Image benchmarkImage = null;
   public static Image shopIconImage = null;
   /**
    * 0 means no scroll. 1 to 4 are set by the four direction keys on the map and cleared when any
    * key is released. updateState turns the value into a signed step on one axis.
    */
   public static int mapMoveDirection = 0;
   /**
    * Index into shopList, or -1 for no selected shop. Entering the map resets it to -1.
    */
   public static int selectedShopIndex;
   public static int hotPointIndex;
   private Form searchForm = null;
   public static int hasResults = 0;
   private TextField keywordField = null;
   public ChoiceGroup categoryGroup = null;
   private ChoiceGroup settingsGroup = null;
   private Command okCommand;
   private Command backCommand;
   /**
    * After state 7 is set up, the first resultCount entries of iresult are shopList indexes and
    * idistance holds the matching distances. Before that, iresult holds group ids.
    */
   public static int[] iresult = null;
   public static int[] idistance = null;
   public static int resultCount = 0;
   public static String sWord = null;
   public static int cursorSize = 0;
   public static MusicNetLoader musicNetLoader = null;
   /**
    * Ring of up to five recent city ids. iNumHist counts the filled leading slots, and iNewHist is
    * the next slot to overwrite once four are filled.
    */
   public static int[] iRecentHist = new int[5];
   public static String[] sRecentHist = new String[5];
   public static int iNumHist = 0;
   public static int iNewHist = 0;
   public static int cursorIndex = 0;
   public static String sCityCName = null;
   public static int favourCount;
   /**
    * Up to 10 shopList indexes in insertion order, the first favourCount of them valid.
    * addFavourite keeps the limit.
    */
   public static int[] favourIds = new int[10];
   public static MapMarker[] shopList = null;
   /**
    * Indexes of nearby shops in shopList, ended by a -1 entry. The map shows nine of them from
    * nearbyPage onward.
    */
   public static int[] nearbyIndices = null;
   public static int nearbyCount = 0;
   public static int nearbyPage = 0;
   public static Image logoImage;
   public static Image loadingImage;
   public static Image newVerImage;
   public static Image[] sceneImages;
   public static Image[] shopImages;
   public static Image helpImage;
   /**
    * 1 when a position fix is available. It controls the distance text, the key 0 recentre on the
    * map, and the map status icon.
    */
   public static int gpsAvailable = 1;
   public static GridMenu cityGrid;

   /**
    * Records the old and new states, resets frameCounter, then runs the one-off setup for the new
    * state. This includes loading images lazily, building menus or forms, starting network
    * requests, and switching the display between the canvas and the forms. It keeps no guard
    * against re-entry, so calling it again with the current state repeats the setup and resets
    * frameCounter.
    */
   public static final void changeState(int state) {
      frameCounter = 0;
      previousState = currentState;
      currentState = state;
      // State 5 is the pop-up menu, so lastUiState keeps the screen the menu was opened over. The
      // menu setup below uses it to choose items.
      if(5 != state) {
         lastUiState = state;
      }

      switch(state) {
      case 0:
         splashText = new byte["2008-05-05".getBytes().length];
         cityGrid = new GridMenu(1, 1);
         return;
      case 2:
         // noHotPointFlag picks the prompt drawn by paintState for this screen. The background
         // image is loaded only on the first entry.
         if(noHotPointFlag == 0) {
            statusMessage = "No new hot points\ufffd";
         } else {
            statusMessage = "update now?";
         }

         if(mapBackground == null) {
            mapBackground = GMidlet.controller.loadImage("/res/UI_MAP.png");
            return;
         }
         break;
      case 3:
         // Coming from the city grid, MusicNetLoader.cityId is left as it is. After the download,
         // updateState copies it back into cityId and saves it.
         if(previousState != 20) {
            MusicNetLoader.cityId = Integer.parseInt(cityId);
         }

         // Request type 3 is the data download. updateState state 3 follows it with type 5 once
         // requestStatus reports 1.
         musicNetLoader.retryRequest(3);
         return;
      case 4:
         // Entering the map always clears the shop selection and sets the menu box geometry used
         // by the map's menu.
         selectedShopIndex = -1;
         Menu.top = 131;
         Menu.height = 160;
         if(mapBackground == null) {
            mapBackground = GMidlet.controller.loadImage("/res/UI_MAP.png");
         }

         if(zedangImage == null) {
            zedangImage = GMidlet.controller.loadImage("/res/ZEDANG.png");
         }

         if(mapView.userImage == null) {
            mapView.userImage = GMidlet.controller.loadImage("/res/USER.png");
         }

         // Shop icons are shared images loaded at most once per shop entry. The visible area and
         // nearby list are refreshed before the focus is converted to pixels.
         if(DataLoader.loaded == 1) {
            for(int i = 0; i < shopList.length; ++i) {
               if(shopList[i].iconNormal == null) {
                  shopList[i].iconNormal = GMidlet.controller.loadImage("/res/Shopping_Normal.png");
               }

               if(shopList[i].iconHot == null) {
                  shopList[i].iconHot = GMidlet.controller.loadImage("/res/hot.png");
               }
            }

            mapView.updateVisible();
            mapView.selectNearby();
            // With no focus yet, the focus is placed at the centre of the current map image's grid
            // bounds. Columns 0 and 1 are averaged for longitude and 2 and 3 for latitude, so
            // bounds 10 and 20 give 15.
            if(focusGpsX == 0.0D && focusGpsY == 0.0D) {
               System.out.println("aaaaaaaaaaaaaaaaaaaaa");
               focusGpsX = (MapView.grid[MapView.imageIndex][0] + MapView.grid[MapView.imageIndex][1]) / 2.0D;
               focusGpsY = (MapView.grid[MapView.imageIndex][2] + MapView.grid[MapView.imageIndex][3]) / 2.0D;
            }

            MapView.focusX = LocationTracker.longitudeToX(focusGpsX);
            MapView.focusY = LocationTracker.latitudeToY(focusGpsY);
         }

         // Switching the display only when the canvas is not already current avoids resetting it
         // on repeated map entries.
         if(GMidlet.engine != GMidlet.display.getCurrent()) {
            GMidlet.display.setCurrent(GMidlet.engine);
            GMidlet.engine.setFullScreenMode(true);
         }

         System.out.println("change state to map over");
         return;
      case 5:
         // The menu's items depend on which screen opened it, read from previousState. Every
         // branch clears the menu before adding items.
         Menu.selected = 0;
         System.out.println("itmpuistate = " + lastUiState);
         switch(previousState) {
         case 4:
            menuScreen.clear();
            if(menuMode != 0) {
               menuScreen.addItem(14);
               menuScreen.addItem(10);
               menuScreen.addItem(11);
               menuScreen.addItem(12);
               break;
            }

            for(int i = 0; i < Menu.extraIds.length; ++i) {
               menuScreen.addItem(Menu.extraIds[i]);
            }
            break;
         // Falls through into the search results case: from the favourites list the cursor is also
         // reset, and both lists then get the main item set.
         case 8:
            cursorIndex = 0;
         case 7:
            menuScreen.clear();

            for(int i = 0; i < Menu.mainIds.length; ++i) {
               // Over the favourites list, entries 1 and 2 of Menu.mainIds are left out. Over
               // other screens all of them are added.
               if(lastUiState != 8 || i != 1 && i != 2) {
                  menuScreen.addItem(Menu.mainIds[i]);
               }
            }
            break;
         case 9:
            menuScreen.clear();

            for(int i = 0; i < Menu.defaultIds.length; ++i) {
               menuScreen.addItem(Menu.defaultIds[i]);
            }

            hotPointIndex = 0;
            break;
         case 11:
         case 12:
            menuScreen.clear();
            menuScreen.addItem(14);
            menuScreen.addItem(12);
            break;
         // The city grid's menu uses the restricted set and loads the menu bar image on first use.
         case 20:
            menuScreen.clear();
            if(menuBarImage == null) {
               menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
            }

            for(int i = 0; i < Menu.restrictedIds.length; ++i) {
               menuScreen.addItem(Menu.restrictedIds[i]);
            }
            break;
         default:
            break;
         }
         return;
      case 6:
         searchOpen = 1;
         // The form and its commands are rebuilt on every entry. The choice is EXCLUSIVE, so
         // getSelectedIndex returns one index. The keyword allows up to 30 characters with no
         // input constraint.
         GMidlet.controller.searchForm = new Form("搜索");
         GMidlet.controller.keywordField = new TextField("关键字:", "", 30, TextField.ANY);
         GMidlet.controller.categoryGroup = new ChoiceGroup("选择分类", Choice.EXCLUSIVE);
         GMidlet.controller.categoryGroup.append("酒吧", null);
         GMidlet.controller.categoryGroup.append("KTV", null);
         GMidlet.controller.categoryGroup.append("音像店", null);
         GMidlet.controller.categoryGroup.append("剧院", null);
         GMidlet.controller.searchForm.append(GMidlet.controller.keywordField);
         GMidlet.controller.searchForm.append(GMidlet.controller.categoryGroup);
         GMidlet.controller.backCommand = new Command("返回", Command.EXIT, 1);
         GMidlet.controller.okCommand = new Command("确定", Command.SCREEN, 1);
         GMidlet.controller.searchForm.addCommand(GMidlet.controller.backCommand);
         GMidlet.controller.searchForm.addCommand(GMidlet.controller.okCommand);
         GMidlet.controller.searchForm.setCommandListener(GMidlet.controller);
         if(GMidlet.controller.searchForm != GMidlet.display.getCurrent()) {
            GMidlet.display.setCurrent(GMidlet.controller.searchForm);
            return;
         }
         break;
      case 7:
         System.out.println("search result");
         if(searchOpen == 1) {
            cursorIndex = 0;
            searchOpen = -1;
         }

         // count is the number of results matched so far. Only the first resultCount entries of
         // iresult and idistance are meaningful after the loop.
         int count = 0;
         menuMode = 2;
         resultScrollOffset = 0;
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         if(infoBarImage == null) {
            infoBarImage = GMidlet.controller.loadImage("/res/UI_INFORMATION.png");
         }

         // map each result group id to its index in shopList, compacting the matches to the front
         for(int i = 0; i < iresult.length; ++i) {
            boolean found = false;
            System.out.println("checkingid = " + iresult[i]);

            // Linear search for the shop with the same group id. For example, iresult {42, 7, 99}
            // with shopList[5].groupId 42 and shopList[3].groupId 7 becomes {5, 3, -1} with
            // resultCount 2, and idistance moves with its entries.
            for(int shop = 0; shop < shopList.length; ++shop) {
               if(iresult[i] != shopList[shop].groupId) {
                  continue;
               }

               iresult[count] = shop;
               idistance[count] = idistance[i];
               ++count;
               System.out.println("the array id = " + iresult[i]);
               found = true;
               break;
            }

            System.out.println("check over id = " + iresult[i]);
            if(!found) {
               iresult[i] = -1;
            }
         }

         // The results screen's cursor movement, drawing and selection are all bounded by
         // resultCount, not by iresult.length.
         resultCount = count;
         if(GMidlet.engine != GMidlet.display.getCurrent()) {
            GMidlet.display.setCurrent(GMidlet.engine);
            GMidlet.engine.setFullScreenMode(true);
            return;
         }
         break;
      case 8:
         // Favourites list: cursor at the top and menuMode 1, so the detail screen's back key
         // returns here.
         cursorIndex = 0;
         menuMode = 1;
         Menu.top = 147;
         Menu.height = 144;
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         if(infoBarImage == null) {
            infoBarImage = GMidlet.controller.loadImage("/res/UI_INFORMATION.png");
         }

         if(GMidlet.engine != GMidlet.display.getCurrent()) {
            GMidlet.display.setCurrent(GMidlet.engine);
            GMidlet.engine.setFullScreenMode(true);
            return;
         }
         break;
      case 9:
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         if(infoBarImage == null) {
            infoBarImage = GMidlet.controller.loadImage("/res/UI_INFORMATION.png");
         }

         // Only non-null hot texts are copied, packed from hotPointBoxes[0], so at most 3 boxes are
         // filled.
         if(-1 != selectedShopIndex) {
            GameScreen.headerBox.setText(shopList[selectedShopIndex].address);
            int item = 0;

            for(int i = 0; i < 3; ++i) {
               if(shopList[selectedShopIndex].getText(i) != null) {
                  GameScreen.hotPointBoxes[item++].setText(shopList[selectedShopIndex].getText(i));
               }
            }
         }

         Menu.top = 131;
         Menu.height = 160;
         return;
      case 10:
         // The settings screen reuses the search form field with a new form and new commands.
         // commandAction tells the two apart by currentState.
         GMidlet.controller.searchForm = new Form("搜索");
         GMidlet.controller.searchForm.setTitle("设置");
         GMidlet.controller.settingsGroup = new ChoiceGroup("是否自动接收热点信息", Choice.EXCLUSIVE);
         GMidlet.controller.settingsGroup.append("否", null);
         GMidlet.controller.settingsGroup.append("是", null);
         System.out.println("change state to operation ihpsw" + autoReceiveSetting);
         // Preselects the stored choice, so autoReceiveSetting must be 0 or 1, one per appended
         // option.
         GMidlet.controller.settingsGroup.setSelectedIndex(autoReceiveSetting, true);
         GMidlet.controller.backCommand = new Command("返回", Command.EXIT, 1);
         GMidlet.controller.okCommand = new Command("确定", Command.SCREEN, 1);
         GMidlet.controller.searchForm.append(GMidlet.controller.settingsGroup);
         GMidlet.controller.searchForm.addCommand(GMidlet.controller.backCommand);
         GMidlet.controller.searchForm.addCommand(GMidlet.controller.okCommand);
         GMidlet.controller.searchForm.setCommandListener(GMidlet.controller);
         GMidlet.display.setCurrent(GMidlet.controller.searchForm);
         return;
      case 11:
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         if(infoBarImage == null) {
            infoBarImage = GMidlet.controller.loadImage("/res/UI_INFORMATION.png");
         }

         // Help and About load the same two bars, set the same menu geometry and put their text
         // into the shared main panel.
         Menu.top = 131;
         Menu.height = 160;
         GameScreen.mainPanel.setText("使用帮助：~~1．地图界面（主界面）：~~默认无操作时，以用户为中心的GPS功能，画面会随着使用者的移动而移动（始终以用户为中心）~方向键为滚动地图，浏览其它地区。~0键为返回以人为中心的GPS模式。~~2．搜索界面：~~光标默认在输入框内~方向键上下切换页面内容~确定键确认选项。~~3．搜索结果页面：~~方向上下改变选择项~确定键为进入选中店铺的详细界面。~~4．设置界面：~~方向上下改变选择项~确定键为确认选项。~上述所有界面中均包括菜单（左软键）返回（右软键）~~5．菜单~~方向上下改变选择项~确定键为确认选项。~左软键隐藏菜单~~6．返回/退出~~在主界面中为退出功能。~其它界面为返回地图界面功能~");
         return;
      case 12:
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         if(infoBarImage == null) {
            infoBarImage = GMidlet.controller.loadImage("/res/UI_INFORMATION.png");
         }

         Menu.top = 131;
         Menu.height = 160;
         GameScreen.mainPanel.setText("[关于]~© 示例公司~2008~版本：" + GMidlet.midlet.getAppProperty("MIDlet-Version") + "~语言：简体中文~详情：~www.company.example~~~~客服信息：~发送邮件至：~support@company.example~或致电~000-00000000~~【制作群】~制作人~钱一~孙二~~策划~周三~钱一~~项目经理~吴四~~顾问~郑五~~程序~冯六~陈七~~美工~褚八~~测试~卫九~蒋十~等~~示例工作室 出品~");

         // The About screen's image is optional. If it fails to load, helpImage stays as it was
         // and paintState draws it only after the text is scrolled to the end.
         try {
            helpImage = Image.createImage("/res/2.png");
            return;
         } catch (Exception e) {
            return;
         }
      case 13:
         // The searching screen waits here. On the second frame updateState sends request type 0
         // and moves to state 22.
         frameCounter = 0;
         return;
      case 16:
         // Request type 1 is the version check. updateState state 16 waits for its result.
         musicNetLoader.retryRequest(1);
         return;
      case 18:
         // Drops the shop data and both map images and marks the data as not loaded, so the
         // step-by-step reload in state 18 rebuilds everything. The loading-screen images are
         // loaded before the first frame draws them.
         netErrorType = 0;
         shopList = null;
         MapView.images[0] = null;
         MapView.images[1] = null;
         DataLoader.loaded = 0;
         logoImage = GMidlet.controller.loadImage("/res/logo.png");
         loadingImage = GMidlet.controller.loadImage("/res/LOADING.png");
         newVerImage = GMidlet.controller.loadImage("/res/newver.png");
         GMidlet.controller.loadImage("/res/LOADINGBAR.png");
         return;
      case 19:
         scrollPane.bgColor = 0;
         scrollPane.fgColor = 16777215;
         scrollPane.setText("最终用户许可协议~~此无线设备（包括但不限于随设备一起提供的任何媒体，下称“设备”）包含软件，软件的所有权归其第三方供应商及许可方所有（“软件”）,并非示例通信提供。使用此“设备”即表示您接受此最终用户许可协议。~~不得复制、修改、散布、反向设计、反编译、以别的方式改变或以其它任何手段来泄露该软件的源代码或任何组成部分。为避免疑虑，倘若第三方以书面方式同意遵循这些条款，您将永远有权向其转让该软件的全部权利和义务，当且仅当与收到软件的设备一起时。~~在使用该软件前，请仔细阅读帮助说明，在详细了解该软件使用方法后开始使用。咨询该软件的使用方法，请联系该软件提供商的客户服务。~~此软件是由独立的第三方“按原样”提供，软件的所有权归其第三方及许可方所有， 示例通信未作任何改动。在适用法律允许的范围内，无论在任何情况下，示例通信及其第三方供应商和许可方均不对任何继发性或偶然性损害，或任何利润损失及收入损失负责。~~本功能仅用于个人娱乐的目的。~~示例通信并不保证使用本功能获得的含有的位置的信息的准确性。~~如果您选择同意，表示您接受以上条款。~");
         return;
      case 20:
         System.out.println(cityId);

         // Only the first 40 pairs of AreaCodes.areaCodes are searched, and each pair is code then
         // name. With no match, the grid keeps its previous selection.
         for(int i = 0; i < 40; ++i) {
            if(Integer.parseInt(cityId) == Integer.parseInt(AreaCodes.areaCodes[2 * i])) {
               cityGrid.selected = i;
               return;
            }
         }
         break;
      case 23:
         System.out.println("change game state to check data ver" + dataVersionText);
         // Data version check: the stored city and version text are sent with request type 3, and
         // updateState state 23 reads needUpdate from the reply.
         MusicNetLoader.cityId = Integer.parseInt(cityId);
         MusicNetLoader.versionDate = dataVersionText;
         musicNetLoader.retryRequest(3);
         return;
      default:
         break;
      }

   }

   /**
    * Advances the current state by one frame, mostly by polling the loader's status for network
    * states and stepping the startup load. States listed first are driven only by keys, commands
    * or painting.
    */
   public static final void updateState() {
      ++frameCounter;
      switch(currentState) {
      case 0:
      case 2:
      case 5:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 17:
      case 19:
      case 21:
      case 22:
      case 24:
         return;
      case 3: {
         int found = 0;
         // requestStatus == 1 means the last request finished. connectType tells whether it was
         // the data download (3) or the map download (5).
         if(MusicNetLoader.requestStatus == 1 && MusicNetLoader.connectType == 3) {
            System.out.println("download data over");
            musicNetLoader.retryRequest(5);
            return;
         }

         if(MusicNetLoader.requestStatus == 1 && MusicNetLoader.connectType == 5) {
            System.out.println("download map over");
            // Only a city picked from the grid is saved as the new default city and added to the
            // recent history. After any download the data is reloaded through state 18.
            if(previousState == 20) {
               cityId = String.valueOf(MusicNetLoader.cityId);
               RecordStorage.writeRecord(cityId.getBytes(), "DataVersion", 2);

               for(int i = 0; i < iRecentHist.length; ++i) {
                  if(Integer.parseInt(cityId) == iRecentHist[i]) {
                     found = 1;
                     break;
                  }
               }

               // remember the newly downloaded city in the recent history ring
               if(found == 0) {
                  // The first four cities fill slots 0 to 3. After that, iNewHist overwrites slots
                  // 0, 1, 2, 3, 4 in turn and wraps back to 0, so the oldest entry written by the
                  // ring is replaced first.
                  if(iNumHist < 4) {
                     iRecentHist[iNumHist++] = Integer.parseInt(cityId);
                  } else {
                     iRecentHist[iNewHist] = Integer.parseInt(cityId);
                     ++iNewHist;
                     if(iNewHist > 4) {
                        iNewHist = 0;
                     }
                  }

                  RecordStorage.saveHistory(1);
               }
            }

            changeState(18);
            return;
         }
         break;
      }
      case 4:
         // scroll the focus point while a direction key is held
         if(mapMoveDirection != 0) {
            // Even directions move along X by stepX times (direction - 3), so 2 gives -1 and 4
            // gives +1. Odd directions move along Y by stepY times (direction - 2), so 1 gives -1
            // and 3 gives +1.
            if((mapMoveDirection & 1) == 0) {
               focusGpsX += stepX * (mapMoveDirection - 3);
            } else if((mapMoveDirection & 1) == 1) {
               focusGpsY += stepY * (mapMoveDirection - 2);
            }

            MapView.focusX = LocationTracker.longitudeToX(focusGpsX);
            MapView.focusY = LocationTracker.latitudeToY(focusGpsY);
         }

         if(DataLoader.loaded == 1) {
            mapView.updateVisible();

            // At most nine nearby shops from nearbyPage are marked, stopping at the -1 end marker.
            // Their icon variant follows the current map image index.
            for(int slot = nearbyPage; slot < nearbyPage + 9 && nearbyIndices[slot] != -1; ++slot) {
               if(1 == MapView.imageIndex) {
                  shopList[nearbyIndices[slot]].iconIndex = 0;
               } else {
                  shopList[nearbyIndices[slot]].iconIndex = 1;
               }

               // slot 0 to 8 matches the digit keys 1 to 9, which select nearbyIndices[key - 1
               // + nearbyPage] in handleKeyInput.
               if(mapFocusMode != 2) {
                  shopList[nearbyIndices[slot]].slot = slot - nearbyPage;
               }
            }

            mapView.selectNearby();
            return;
         }
         break;
      case 13:
         // Waiting one frame lets the searching screen be drawn before request type 0 is sent.
         if(frameCounter == 2) {
            GMidlet.display.setCurrent(GMidlet.engine);
            GMidlet.engine.setFullScreenMode(true);
            musicNetLoader.retryRequest(0);
            changeState(22);
         }
         break;
      case 16:
         // requestStatus == -2 makes the version request be sent again, once per frame, until it
         // gives another result.
         if(MusicNetLoader.requestStatus == -2) {
            musicNetLoader.retryRequest(1);
            return;
         }

         if(1 == MusicNetLoader.requestStatus) {
            // the last component of the MIDlet version is compared with the server's version
            String version = GMidlet.midlet.getAppProperty("MIDlet-Version");
            // Takes the text after the second dot, so the version x.y.15 gives localVersion 15. A
            // version with fewer than two dots makes the indexOf results point to the start of the
            // text instead.
            int start = version.indexOf(".") + 1;
            String rest = version.substring(start, version.length());
            int minorStart = rest.indexOf(".") + 1;
            int localVersion = Integer.parseInt(rest.substring(minorStart, rest.length()));
            // A negative server version is treated as a failed check and shows the network error
            // screen.
            if(MusicNetLoader.version < 0) {
               changeState(17);
               return;
            }

            // A newer server version opens the download page and closes the app. Otherwise startup
            // goes on to the data version check.
            if(localVersion < MusicNetLoader.version) {
               GMidlet.midlet.openDownloadPage();
               GMidlet.midlet.exit();
               return;
            }

            System.out.println("change game state to check data ver");
            changeState(23);
            return;
         }
         break;
      case 18:
         // frameCounter doubles as the load step given to enterState. Until the loader reports
         // requestStatus == 1, the count is held at 18, a step with no action. Steps 19 to 24
         // therefore run only after the request completes, and step 24 moves on to state 16.
         if(MusicNetLoader.requestStatus != 1 && 18 <= frameCounter) {
            frameCounter = 18;
         }

         enterState(frameCounter);
         return;
      case 23:
         if(MusicNetLoader.requestStatus == 1) {
            System.out.println("get the result of check data ver");
            // needUpdate 0 means the stored data is current, so the map opens directly. Otherwise
            // the data reply (type 3) is followed by the map download (type 5), and once that
            // completes the data is reloaded.
            if(MusicNetLoader.needUpdate == 0) {
               changeState(4);
               return;
            }

            if(MusicNetLoader.connectType == 3) {
               MusicNetLoader.cityId = Integer.parseInt(cityId);
               musicNetLoader.retryRequest(5);
               return;
            }

            if(MusicNetLoader.connectType == 5) {
               changeState(18);
               return;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the current state on a 240 by 320 canvas, with soft-key labels at the bottom left and
    * bottom right. The exit dialog, when open, replaces every screen.
    */
   public static final void paintState(Graphics g) {
      if(confirmChoice != -1) {
         drawExitDialog(g);
         return;
      }

      switch(currentState) {
      case 0:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString(new String(splashText), 120, 160, 0);
         cityGrid.paint(g);
         return;
      case 2:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(zedangImage, 6, 31, 0);
         g.setColor(16744960);
         g.drawString("新热点", 90, 3, 0);
         // statusMessage was chosen by changeState from noHotPointFlag.
         if(statusMessage != null) {
            g.drawString(statusMessage, 40, 155, 0);
         }

         g.drawString("确定", 15, 298, 0);
         g.drawString("取消", 201, 298, 0);
         return;
      case 3:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString("下载中...", 120, 160, 17);
         return;
      case 4:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(zedangImage, 6, 31, 0);
         g.drawImage(mapBackground, 0, 0, 0);
         g.setColor(16744960);
         g.drawString("地图", 103, 3, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("退出", 185, 298, 0);
         if(sCityCName != null) {
            g.drawString(sCityCName, 100, 298, 0);
         }

         mapView.paint(g);
         drawMapOverlay(g);
         return;
      case 5:
         // The menu is drawn only while Menu.pendingState is nonzero. The keys that open it set it
         // to 1. The menu draws without repainting the background, so the screen below stays
         // visible.
         if(Menu.pendingState != 0) {
            menuScreen.paint(g);
            return;
         }
         break;
      case 7:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(infoBarImage, 0, 0, 0);
         g.drawImage(menuBarImage, 0, 292, 0);
         if(hasResults != 0) {
            g.setColor(0);
            // Each result takes two 16-pixel lines, so the cursor box for row n starts at 35 + 32n
            // and is 32 pixels high.
            g.drawRect(10, 35 + 16 * cursorIndex * 2, 220, 32);
         }

         g.setColor(16744960);
         g.drawString("搜索结果", 29, 5, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         if(hasResults != 0) {
            g.setColor(16744960);

            // Up to 8 results are shown from resultScrollOffset. Drawing stops at resultCount.
            for(int row = resultScrollOffset; row < resultScrollOffset + 8; ++row) {
               if(row >= resultCount) {
                  return;
               }

               if(iresult[row] != -1) {
                  String shopName = shopList[iresult[row]].name;
                  // Names longer than 10 characters are cut to 10 and end with an ellipsis. A
                  // 12-character name shows its first 10 characters and "...".
                  if(shopName.length() <= 10) {
                     g.drawString(shopList[iresult[row]].name, 20, 35 + 16 * (row - resultScrollOffset) * 2, 0);
                  } else {
                     g.drawString((new StringBuffer(String.valueOf(shopList[iresult[row]].name.substring(0, 10)))).append("...").toString(), 20, 35 + 16 * (row - resultScrollOffset) * 2, 0);
                  }

                  // Distances are shown in metres only with a position fix. Otherwise an
                  // undetermined distance text is shown.
                  if(gpsAvailable == 1) {
                     g.drawString((new StringBuffer("距离：")).append(idistance[row]).append("米").toString(), 20, 35 + 16 * ((row - resultScrollOffset) * 2 + 1), 0);
                  } else {
                     g.drawString("距离：不能确定", 20, 35 + 16 * ((row - resultScrollOffset) * 2 + 1), 0);
                  }
               }
            }

            return;
         }

         g.setColor(0);
         g.drawString(statusMessage, 80, 160, 0);
         return;
      case 8:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(infoBarImage, 0, 0, 0);
         g.drawImage(menuBarImage, 0, 292, 0);
         g.setColor(16744960);
         g.drawString("店铺列表", 29, 5, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         // The favourites list uses one 16-pixel line per entry, and its cursor box is one line
         // high.
         if(favourCount == 0) {
            g.setColor(0);
            g.drawString("没有您要的内容", 20, 35, 0);
            return;
         }

         g.setColor(0);
         g.drawRect(10, 35 + 16 * cursorIndex, 220, 16);

         for(int x = 0; x < favourCount; ++x) {
            System.out.println("iFavourShop[i]" + favourIds[x]);
            g.drawString(shopList[favourIds[x]].name, 20, 35 + 16 * x, 0);
         }

         return;
      case 9:
         System.out.println((new StringBuffer(String.valueOf(selectedShopIndex))).append("       ").append(shopList[selectedShopIndex].name).toString());
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(infoBarImage, 0, 0, 0);
         g.drawImage(menuBarImage, 0, 292, 0);
         g.setColor(16744960);
         g.drawString("详细信息", 29, 5, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         g.setColor(0);
         g.drawString(shopList[selectedShopIndex].name, 68, 30, 0);
         g.drawString(shopList[selectedShopIndex].phone, 55, 45, 0);
         GameScreen.headerBox.paint(g);
         g.setColor(4476381);
         g.setClip(0, 0, 240, 320);
         g.drawString("店铺名：", 15, 30, 0);
         g.drawString("电话：", 15, 45, 0);
         g.drawString("地址：", 15, 60, 0);
         int row = 0;

         // Hot point blocks are 55 pixels apart from y 130. The box for hotPointIndex is outlined,
         // so keys 1 to 3 move the outline among the three blocks.
         for(int i = 0; i < 3; ++i) {
            if(shopList[selectedShopIndex].getText(i) != null) {
               g.drawImage(shopImages[i], 15, 130 + row * 55, 20);
               g.setColor(4476381);
               g.drawString((new StringBuffer("热点信息")).append(row + 1).append(":").toString(), 35, 130 + row * 55, 0);
               GameScreen.hotPointBoxes[row].paint(g);
            }

            if(i == hotPointIndex) {
               g.setColor(16711680);
               g.drawRect(14, 129 + row * 55, 185, 52);
            }

            ++row;
         }

         return;
      case 11:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(infoBarImage, 0, 0, 0);
         g.drawImage(menuBarImage, 0, 292, 0);
         g.setColor(16744960);
         g.drawString("帮助", 29, 5, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         GameScreen.mainPanel.paint(g);
         return;
      case 12:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setFont(GameScreen.font);
         g.drawImage(infoBarImage, 0, 0, 0);
         g.drawImage(menuBarImage, 0, 292, 0);
         g.setColor(16744960);
         g.drawString("关于", 29, 5, 0);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         // The About text is painted until the panel reports its end. After that the About image
         // replaces the text area.
         if(GameScreen.mainPanel.atEnd() == 0) {
            GameScreen.mainPanel.paint(g);
            return;
         }

         g.setColor(16777215);
         g.fillRect(0, 31, 240, 260);
         g.drawImage(helpImage, 0, 31, 20);
         return;
      case 13:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString("搜索中...", 120, 160, 17);
         return;
      case 16:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16757852);
         g.drawImage(logoImage, 60, 80, 0);
         // Drawing the image only on even frames makes it blink while the version check runs. The
         // loading and data-check screens blink the same way.
         if((frameCounter & 1) == 0) {
            g.drawImage(newVerImage, 120, 244, 17);
            return;
         }
         break;
      case 17: {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         // The message holds two lines joined by '~'. It is split at the first '~' and each part
         // is centred on its own line.
         String message = netErrorType != 1 ? "网络连接错误~按确定键继续" : "网络连接错误~按确定键退出";
         int split = message.indexOf("~");
         g.drawString(message.substring(0, split), 120, 160, 17);
         g.drawString(message.substring(split + 1, message.length()), 120, 190, 17);
         return;
      }
      case 18:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16757852);
         g.drawImage(logoImage, 60, 80, 0);
         if((frameCounter & 1) == 0) {
            g.drawImage(loadingImage, Layout.offsetX, 244, 0);
            return;
         }
         break;
      case 19:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         scrollPane.paint(g);
         g.setColor(16754688);
         g.drawString("确定", 5, 317, 36);
         g.drawString("退出", 235, 317, 40);
         return;
      case 20:
         if(menuBarImage == null) {
            menuBarImage = GMidlet.controller.loadImage("/res/UI_MENUBAR.png");
         }

         g.drawImage(menuBarImage, 0, 292, 0);
         g.setColor(16744960);
         g.drawString("菜单", 25, 298, 0);
         g.drawString("返回", 185, 298, 0);
         cityGrid.paint(g);
         break;
      case 21:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         // The long prompts are cut into screen lines at fixed character counts.
         g.drawString("数据已损坏是否更新？".substring(0, 5), 70, 160, 20);
         g.drawString("数据已损坏是否更新？".substring(5, "数据已损坏是否更新？".length()), 70, 180, 20);
         g.drawString("是", 5, 315, 36);
         g.drawString("否", 235, 315, 40);
         return;
      case 22:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString("搜索中...", 120, 160, 17);
         return;
      case 23:
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16757852);
         g.drawImage(logoImage, 60, 80, 0);
         if((frameCounter & 1) == 0) {
            g.drawImage(newVerImage, 120, 244, 17);
            return;
         }
         break;
      case 24:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         g.drawString("程序要使用文件读写功能，请允许该功能后再试,按确证键退出程序。".substring(0, 11), 120, 120, 17);
         g.drawString("程序要使用文件读写功能，请允许该功能后再试,按确证键退出程序。".substring(11, 21), 120, 140, 17);
         g.drawString("程序要使用文件读写功能，请允许该功能后再试,按确证键退出程序。".substring(21, 31), 120, 160, 17);
         g.drawString("程序要使用文件读写功能，请允许该功能后再试,按确证键退出程序。".substring(31, "程序要使用文件读写功能，请允许该功能后再试,按确证键退出程序。".length()), 120, 180, 17);
         return;
      default:
         break;
      }

   }

   /**
    * action 2 is a key release and only stops map scrolling. action 1 is a key press. Any other
    * action is ignored. Keys 12 and 13 act as up and down, 14 as select, 17 as the left soft key
    * and 18 as the right soft key throughout.
    */
   public static final void handleKeyInput(int action, int keyCode, int y, Object obj) {
      if(2 == action) {
         mapMoveDirection = 0;
         return;
      }

      if(1 == action) {
         // While the exit dialog is open, it takes all key presses: up or down toggles between yes
         // and no, and select applies the choice.
         if(confirmChoice != -1) {
            switch(keyCode) {
            case 12:
            case 13:
               confirmChoice = 1 - confirmChoice;
               return;
            case 14:
               if(confirmChoice == 1) {
                  confirmChoice = -1;
                  // Closing the dialog over the menu puts back the screen under it directly,
                  // without rerunning that screen's setup.
                  if(currentState == 5) {
                     System.out.println("111");
                     currentState = previousState;
                     return;
                  }
               } else {
                  GMidlet.midlet.exit();
               }
               return;
            default:
               return;
            }
         }

         switch(currentState) {
         case 0:
            cityGrid.handleKey(keyCode);
            return;
         case 4:
            switch(keyCode) {
            // Key 0 recentres on the user. changeState(4) resets selectedShopIndex to -1 again, so
            // it is only cleared for later keys.
            case 0:
               if(gpsAvailable == 1) {
                  mapFocusMode = 0;
                  selectedShopIndex = 0;
                  changeState(4);
               }
               return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
               // Digits 1 to 9 pick the shop in that slot of the current nearby page. For example,
               // key 3 with nearbyPage 9 reads nearbyIndices[11]. An end marker there leaves
               // selectedShopIndex at -1, so select will not open details.
               if(mapFocusMode != 2) {
                  selectedShopIndex = nearbyIndices[keyCode - 1 + nearbyPage];
                  Menu.pendingState = 0;
                  if(-1 != selectedShopIndex) {
                     return;
                  }
               }
               return;
            // Each direction key switches the map to free mode and sets the scroll direction that
            // updateState applies every frame until the key is released.
            case 10:
               if(mapFocusMode != 2) {
                  mapFocusMode = 1;
                  mapMoveDirection = 2;
               }
               return;
            case 11:
               if(mapFocusMode != 2) {
                  mapFocusMode = 1;
                  mapMoveDirection = 4;
               }
               return;
            case 12:
               if(mapFocusMode != 2) {
                  mapFocusMode = 1;
                  mapMoveDirection = 3;
               }
               return;
            case 13:
               if(mapFocusMode != 2) {
                  mapFocusMode = 1;
                  mapMoveDirection = 1;
               }
               return;
            case 14:
               Menu.pendingState = 0;
               // Details open only for a selected shop and not in shop-focus mode.
               if(-1 != selectedShopIndex && mapFocusMode != 2) {
                  changeState(9);
               }

               return;
            case 15:
               // The pixel focus is recomputed after the image index changes. In shop-focus mode
               // it centres on the selected shop, otherwise on focusGpsX and focusGpsY, and the
               // selection is cleared.
               MapView.imageIndex = 1;
               if(mapFocusMode == 2) {
                  MapView.focusX = LocationTracker.longitudeToX(shopList[selectedShopIndex].longitude);
                  MapView.focusY = LocationTracker.latitudeToY(shopList[selectedShopIndex].latitude);
               } else {
                  MapView.focusX = LocationTracker.longitudeToX(focusGpsX);
                  MapView.focusY = LocationTracker.latitudeToY(focusGpsY);
               }

               if(mapFocusMode != 2) {
                  selectedShopIndex = -1;
               }

               System.out.println("dFocusGPSX = " + focusGpsX + " dFocusGPSY" + focusGpsY);
               return;
            case 16:
               MapView.imageIndex = 0;
               if(mapFocusMode == 2) {
                  MapView.focusX = LocationTracker.longitudeToX(shopList[selectedShopIndex].longitude);
                  MapView.focusY = LocationTracker.latitudeToY(shopList[selectedShopIndex].latitude);
               } else {
                  MapView.focusX = LocationTracker.longitudeToX(focusGpsX);
                  MapView.focusY = LocationTracker.latitudeToY(focusGpsY);
               }

               if(mapFocusMode != 2) {
                  selectedShopIndex = -1;
               }

               System.out.println("dFocusGPSX = " + focusGpsX + " dFocusGPSY" + focusGpsY);
               return;
            case 17:
               // Setting pendingState before changeState(5) makes paintState draw the menu.
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               // Opens the exit dialog with yes highlighted.
               confirmChoice = 0;
               return;
            default:
               return;
            }
         case 5:
            menuScreen.onKey(keyCode);
            return;
         case 7:
            System.out.println("press a key in result");
            switch(keyCode) {
            case 12:
               // With nine or more results from the offset, the cursor wraps within the eight
               // drawn rows. With fewer, it wraps to the last row on up and stops at the last row
               // on down. For resultCount 5, up from row 0 gives row 4, and down at row 4 stays at
               // 4.
               if(resultCount - resultScrollOffset >= 9) {
                  if(cursorIndex <= 0) {
                     cursorIndex = 7;
                  } else {
                     --cursorIndex;
                  }

                  return;
               } else {
                  if(cursorIndex <= 0) {
                     cursorIndex = resultCount - resultScrollOffset - 1;
                  } else {
                     --cursorIndex;
                  }

                  return;
               }
            case 13:
               if(resultCount == 0) {
                  return;
               } else if(resultCount - resultScrollOffset >= 9) {
                  if(cursorIndex >= 7) {
                     cursorIndex = 0;
                  } else {
                     ++cursorIndex;
                  }

                  return;
               } else {
                  if(cursorIndex >= resultCount - resultScrollOffset - 1) {
                     cursorIndex = resultCount - resultScrollOffset - 1;
                  } else {
                     ++cursorIndex;
                  }

                  return;
               }
            case 14:
               // This is valid only because state 7 compacted iresult into shopList indices for
               // the first resultCount slots. An empty list has no row to open.
               if(resultCount == 0) {
                  return;
               }

               selectedShopIndex = iresult[cursorIndex + resultScrollOffset];
               changeState(9);
               return;
            case 17:
               noHotPointFlag = 0;
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               menuMode = 0;
               changeState(4);
               break;
            default:
               break;
            }
            return;
         case 8:
            // Only up to seven favourites are reachable by the cursor, which wraps at both ends of
            // that range.
            int visibleCount = favourCount < 7 ? favourCount : 7;
            switch(keyCode) {
            case 12:
               if(cursorIndex <= 0) {
                  cursorIndex = visibleCount - 1;
               } else {
                  --cursorIndex;
               }

               return;
            case 13:
               ++cursorIndex;
               if(cursorIndex >= visibleCount) {
                  cursorIndex = 0;
               }

               return;
            case 14:
               // An empty list has no row to open.
               if(favourCount == 0) {
                  return;
               }

               selectedShopIndex = favourIds[cursorIndex];
               changeState(9);
               return;
            case 17:
               noHotPointFlag = 0;
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               cursorIndex = 0;
               menuMode = 0;
               changeState(4);
               return;
            default:
               return;
            }
         case 9:
            switch(keyCode) {
            case 1:
            case 2:
            case 3:
               // Keys 1 to 3 choose the hot point block that is outlined and scrolled by up and
               // down.
               hotPointIndex = keyCode - 1;
               return;
            case 12:
               GameScreen.hotPointBoxes[hotPointIndex].scroll(-10);
               return;
            case 13:
               GameScreen.hotPointBoxes[hotPointIndex].scroll(10);
               return;
            case 17:
               noHotPointFlag = 0;
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               noHotPointFlag = 0;
               Menu.pendingState = 0;
               // Results and favourites are restored by setting currentState directly, so their
               // cursor and list stay as they were. Going back to the map runs its full setup.
               if(menuMode == 1) {
                  currentState = 8;
                  return;
               }

               if(menuMode == 2) {
                  currentState = 7;
                  return;
               }

               if(menuMode == 0) {
                  changeState(4);
                  return;
               }

               return;
            default:
               return;
            }
         case 10:
            switch(keyCode) {
            case 17:
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               Menu.pendingState = 0;
               changeState(4);
               break;
            default:
               break;
            }
            return;
         case 11:
         case 12:
            switch(keyCode) {
            case 12:
               GameScreen.mainPanel.scroll(-1);
               return;
            case 13:
               GameScreen.mainPanel.scroll(1);
               return;
            case 17:
               Menu.pendingState = 1;
               changeState(5);
               return;
            case 18:
               Menu.pendingState = 0;
               // Help and About return to Menu.lastState without rerunning that state's setup.
               currentState = Menu.lastState;
               break;
            default:
               break;
            }
            return;
         case 17:
            // The select key leaves the error screen, by quitting or by going to the map depending
            // on netErrorType.
            if(keyCode == 14) {
               if(netErrorType == 1) {
                  GMidlet.midlet.exit();
                  return;
               }

               changeState(4);
               return;
            }
            return;
         case 18:
            break;
         case 19:
            switch(keyCode) {
            case 12:
               scrollPane.scroll(-10);
               break;
            case 13:
               scrollPane.scroll(10);
               break;
            case 17: {
               // keep the stored setting byte and mark the licence as accepted
               byte[] stored = RecordStorage.readRecord("DataVersion", 5);
               byte[] flags = new byte[2];
               flags[0] = stored[0];
               flags[1] = 1;
               RecordStorage.writeRecord(flags, "DataVersion", 5);
               changeState(18);
               break;
            }
            case 18:
               GMidlet.midlet.exit();
               break;
            default:
               break;
            }
            break;
         case 20:
            cityGrid.handleKey(keyCode);
            return;
         case 21:
            // On the corrupted data prompt, yes sets a fixed version date and starts a fresh
            // download, and no quits.
            if(keyCode == 17) {
               MusicNetLoader.versionDate = "2008-05-13";
               changeState(3);
               return;
            }

            if(keyCode == 18) {
               GMidlet.midlet.exit();
               return;
            }
            return;
         case 24:
            // The storage permission screen only allows quitting with the select key.
            if(keyCode == 14) {
               GMidlet.midlet.exit();
               return;
            }
            return;
         default:
            return;
         }
         return;
      }

   }

   /**
    * Handles the OK and back commands of both forms built by changeState. OK acts by currentState:
    * in state 6 it starts a search, and in state 10 it saves the setting. Back closes either form
    * and returns to the map.
    */
   public final void commandAction(Command c, Displayable d) {
      if(c == this.okCommand) {
         if(6 == currentState) {
            sWord = this.keywordField.getString();
            searchType = this.categoryGroup.getSelectedIndex();
            System.out.println("iSearchType" + searchType);
            // The choice group is EXCLUSIVE with four options, so the index is normally 0 to 3.
            // The -1 check leaves the form open if nothing is selected.
            if(searchType != -1) {
               MusicNetLoader.connectType = 0;
               changeState(13);
               return;
            }
         } else if(10 == currentState) {
            autoReceiveSetting = this.settingsGroup.getSelectedIndex();
            // Byte 0 of record 5 holds the auto-receive choice. The other bytes are written back
            // unchanged, including the licence flag set on state 19.
            byte[] settings = RecordStorage.readRecord("DataVersion", 5);
            settings[0] = (byte)autoReceiveSetting;
            RecordStorage.writeRecord(settings, "DataVersion", 5);
            changeState(4);
            return;
         }
      } else if(c == this.backCommand) {
         // Clearing searchOpen keeps the next results screen from treating the search form as just
         // opened.
         searchOpen = -1;
         changeState(4);
      }

   }

   /**
    * Returns null when the image cannot be read. Callers that load lazily test for null, so a
    * failed load is tried again on the next entry.
    */
   public final Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   /**
    * Draws the text at the eight neighbouring one-pixel offsets in the outline colour, then once
    * on top in the text colour, which gives a one-pixel border. Anchor 20 is TOP | LEFT.
    */
   public static final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y - 1, 20);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x + 1, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x - 1, y + 1, 20);
      g.drawString(text, x, y + 1, 20);
      g.drawString(text, x + 1, y + 1, 20);
      g.setColor(textColor);
      g.drawString(text, x, y, 20);
   }

   /**
    * Returns 1 when the two rectangles overlap with positive area, else 0. Rectangles that only
    * share an edge do not count: (0,0,10,10) and (10,0,5,5) give 0 because 0 + 10 > 10 is false.
    */
   public static final int rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 + w1 > x2 && x2 + w2 > x1 && y1 + h1 > y2 && y2 + h2 > y1?1:0;
   }

   /**
    * This must run before any state is entered, because changeState and updateState use
    * GMidlet.controller, musicNetLoader and scrollPane.
    */
   public static final void initGame() {
      GMidlet.engine = new GameScreen();
      GMidlet.engine.setFullScreenMode(true);
      GMidlet.controller = new GameController();
      musicNetLoader = new MusicNetLoader();
      scrollPane = new TextBox(8, 0, 232, 300);
   }

   /**
    * Runs one startup step per frame while state 18 is current, with step equal to frameCounter.
    * Steps with no case do nothing. Step 24 ends the sequence by starting the version check.
    */
   public static final void enterState(int step) {
      switch(step) {
      case 1:
         return;
      case 3: {
         mapFocusMode = 0;
         MapView.imageIndex = 0;
         // Record 2 holds the city id as text. The name is looked up in the first 40 code and name
         // pairs. Without a match, sCityCName keeps its earlier value.
         cityId = new String(RecordStorage.readRecord("DataVersion", 2));

         for(int i = 0; i < 40; ++i) {
            if(Integer.parseInt(cityId) == Integer.parseInt(AreaCodes.areaCodes[2 * i])) {
               sCityCName = AreaCodes.areaCodes[2 * i + 1];
               break;
            }
         }

         System.out.println("CityID = " + cityId);
         RecordStorage.loadHistory();
         byte[] settings = RecordStorage.readRecord("DataVersion", 5);
         autoReceiveSetting = settings[0];
         RecordStorage.loadFavorites();
         MusicNetLoader.cityId = Integer.parseInt(cityId);
         return;
      }
      case 4:
         return;
      case 5: {
         // Shop data loads on its own thread, and the map checks DataLoader.loaded before using
         // shopList.
         DataLoader loader = new DataLoader();
         (new Thread(loader)).start();
         return;
      }
      case 7: {
         System.out.println("Read Data");
         menuScreen = new Menu();
         mapView = new MapView();
         shopImages = new Image[9];

         // Shop images 1 to 9 fill slots 0 to 8. An image that fails to load leaves a null slot
         // and the loop goes on.
         for(int i = 0; i < shopImages.length; ++i) {
            try {
               shopImages[i] = Image.createImage((new StringBuffer("/res/shop_")).append(i + 1).append(".png").toString());
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         try {
            shopIconImage = Image.createImage("/res/shopicon.png");
         } catch (Exception e) {
            ;
         }

         System.out.println("new near shop");
         // nearbyIndices is sized for 1000 entries plus the -1 end marker handled by the map view.
         nearbyIndices = new int[1000];
         cursorSize = 100;
         // Centres a 100-pixel cursor on the map centre (120, 161), giving a top-left corner at
         // (70, 111).
         MapView.cursorX = 120 - cursorSize / 2;
         MapView.cursorY = 161 - cursorSize / 2;
         cityGrid = new GridMenu(1, 1);
         int cityTotal = AreaCodes.areaCodes.length / 2;
         System.out.println("begin to load city");

         // The city grid takes every code and name pair, not only the first 40 searched elsewhere,
         // with surrounding spaces trimmed.
         for(int i = 0; i < cityTotal; ++i) {
            cityGrid.addItem(Integer.parseInt(AreaCodes.areaCodes[2 * i].trim()), AreaCodes.areaCodes[2 * i + 1].trim());
         }

         System.out.println("next frame");
         return;
      }
      case 22:
         // The location tracker is created and started only once, even if startup runs again after
         // a download.
         if(GMidlet.locationTracker == null) {
            GMidlet.locationTracker = new LocationTracker();
            GMidlet.locationTracker.startTracking();
         }

         System.out.println("Initial Menu");
         selectedShopIndex = -1;
         menuScreen.setLayout(7, 131, 71, 160, 0, 10658466, 16744960, 16777215, 8, 132, 70, 16, 11, 132);
         System.out.println("menu init over");
         return;
      case 23:
         System.out.println("Initial Map");

         try {
            // The five status icons are loaded in order. An exception stops the loop, and later
            // slots stay null.
            sceneImages = new Image[5];

            for(int i = 0; i < 5; ++i) {
               sceneImages[i] = Image.createImage((new StringBuffer("/res/sa")).append(i).append(".png").toString());
            }
         } catch (Exception e) {
            ;
         }

         benchmarkImage = GMidlet.controller.loadImage("/res/benchmark.png");
         return;
      case 24:
         System.out.println("Check Version");
         changeState(16);
         break;
      default:
         break;
      }

   }

   /**
    * Draws the map's position status icon in the top-left corner. Without a fix, (frameCounter &
    * 15) >> 2 steps through images 0 to 3, four frames each: frames 4 to 7 show image 1. Image 4
    * is then drawn on top of it.
    */
   public static final void drawMapOverlay(Graphics g) {
      g.setClip(0, 0, 240, 320);
      if(currentState == 4) {
         if(gpsAvailable == 1) {
            g.drawImage(sceneImages[3], 8, 32, 20);
         } else {
            // animate the searching indicator while no position is available
            g.drawImage(sceneImages[(frameCounter & 15) >> 2], 8, 32, 20);
            g.drawImage(sceneImages[4], 8, 32, 20);
         }
      }

   }

   /**
    * Maps a map x coordinate to the screen, placing MapView.focusX at column 120. A point 30
    * pixels right of the focus is drawn at 150.
    */
   public static final int toScreenX(int p) {
      return 120 + (p - MapView.focusX);
   }

   /**
    * Same as toScreenX, but vertical, with MapView.focusY at row 161.
    */
   public static final int toScreenY(int p) {
      return 161 + (p - MapView.focusY);
   }

   /**
    * Reads both map images for the current cityId from one resource. Each image is stored as an
    * int byte length followed by that many image bytes, with images[1] first and images[0] second.
    */
   public static final void loadMapImage(int index) {
      System.out.println("set map image");
      // The resource path is built from cityId, and the load runs only when index differs from
      // that id.
      if(index != Integer.parseInt(cityId)) {
         try {
            MapView.images[0] = null;
            MapView.images[1] = null;
            System.gc();
            InputStream is = "abc".getClass().getResourceAsStream((new StringBuffer("/res/map")).append(cityId).append(".dat").toString());
            DataInputStream dis = new DataInputStream(is);
            // The old images are released and garbage collection is requested before the new
            // buffers are allocated. An exception is only logged and can leave one or both images
            // null.
            byte[] buf = new byte[dis.readInt()];
            dis.readFully(buf);
            MapView.images[1] = Image.createImage(buf, 0, buf.length);
            byte[] buf2 = new byte[dis.readInt()];
            dis.readFully(buf2);
            MapView.images[0] = Image.createImage(buf2, 0, buf2.length);
            dis.close();
            is.close();
         } catch (Exception e) {
            System.out.println((new StringBuffer("setMapImage exception")).append(e.toString()).toString());
         }
      }

   }

   /**
    * Returns 0 if the shop is already stored and 1 after appending it. When all 10 slots are full,
    * it shifts every entry down one slot, dropping the first. It then writes selectedShopIndex
    * into slot 9 and returns 2.
    */
   public static final int addFavourite(int shopId) {
      for(int i = 0; i < favourCount; ++i) {
         if(favourIds[i] == shopId) {
            return 0;
         }
      }

      if(favourCount == 10) {
         for(int i = 1; i < favourCount; ++i) {
            favourIds[i - 1] = favourIds[i];
         }

         favourIds[9] = selectedShopIndex;
         return 2;
      } else {
         favourIds[favourCount++] = shopId;
         return 1;
      }
   }

   /**
    * Draws a full-screen yes or no dialog with a border, a title, and the two options in rows 25
    * pixels apart.
    */
   public static final void drawExitDialog(Graphics g) {
      g.setColor(11447982);
      g.fillRect(0, 0, 240, 320);
      g.setColor(16777215);
      g.fillRect(2, 2, 236, 316);
      g.setColor(0);
      g.drawString("是否退出？", 120, 3, 17);
      g.setColor(16754508);
      // The highlight bar follows confirmChoice: 0 puts it at y 23 behind yes at 25, and 1 puts it
      // at y 48 behind no at 50.
      g.fillRect(1, 23 + 25 * confirmChoice, 238, 22);
      g.setColor(0);
      g.drawString("是", 120, 25, 17);
      g.drawString("否", 120, 50, 17);
   }
}
