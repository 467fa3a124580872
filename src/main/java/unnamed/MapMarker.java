/*
 * Holds one shop point, with its name, three texts, coordinates and display flags, and paints it
 * on the map. setTexts counts how many of the three texts carry content, and updateColors derives
 * the label colours and the selected flag from that count. paint converts the coordinates to
 * screen pixels through LocationTracker and GameController. It then draws one frame of
 * GameController.shopIconImage, an optional label and the icon
 * GameController.shopImages[iconIndex].
 */
package unnamed;

import syrilix.GMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapMarker {

	public String name;
	public int slot;
	public int status;
	public int iconIndex;
	public String address;
	public String phone;
	
	public int groupId;
	public int category;
	public int visible;
	
	public int showLabel;
	public double longitude;
	public double latitude;
	private String[] texts;
	
	public Image iconNormal;
	public Image iconHot;
	private int selected;
	/**
	 * Count of the three texts that are neither empty nor one of the placeholder strings checked
	 * in setTexts.
	 */
	private int filledCount;
	private int fgColor;
	private int bgColor;
	
	public void loadImages() {
		iconNormal = GMidlet.controller.loadImage("/res/Shopping_Normal.png");

		iconHot = GMidlet.controller.loadImage("/res/hot.png");
	}
	
	public void updateColors() {
		// Any filled text gives red text on a white label and marks the marker selected, which
		// picks sprite frame 0.
		if (filledCount != 0) {
			setColors(0xff2a2a, 0xffffff);
			selected = 1;
		} else {
			setColors(0xffffff, 0x3d6d9d);
			selected = 0;
		}
	}

	public void setColors(int foreground, int background) {
		fgColor = foreground;
		bgColor = background;
	}

	public void setPosition(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public void setTexts(String text0, String text1, String text2) {
		this.texts = null;
		filledCount = 0;
		this.texts = new String[3];
		// Every argument must be non-null, since trim is called on it directly.
		this.texts[0] = text0.trim();
		this.texts[1] = text1.trim();
		this.texts[2] = text2.trim();
		for (int i = 0; i < texts.length; i++) {
			// For example, the texts "Shop", "" and "null" give filledCount 1, so updateColors
			// marks the marker selected.
			if (!this.texts[i].equals("null") && !this.texts[i].equals("暂无") && !this.texts[i].equals(null) && !this.texts[i].equals("")) {
				filledCount++;
			}
		}
		updateColors();
	}

	public String getText(int index) {
		return this.texts[index];
	}

	public void paint(Graphics g) {
		int sx = GameController.toScreenX(LocationTracker.longitudeToX(this.longitude));
		int sy = GameController.toScreenY(LocationTracker.latitudeToY(this.latitude));
		
		// The screen position is computed before this test; with visible 0 nothing is drawn.
		if (visible == 0)
			return;
		
		// The 20x12 clip, within the map's, shows one frame of shopIconImage. Selected markers show
		// frame 0; otherwise the image shifts left 20*(slot+1), so slot 0 shows the second frame.
		// The map's clip is then restored.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.clipRect(sx-10, sy - 12, 20, 12);
		if (this.selected != 0)
			g.drawImage(GameController.shopIconImage, sx - 10, sy, Graphics.BOTTOM | Graphics.LEFT);
		else
			g.drawImage(GameController.shopIconImage, sx - 10 - 20*(slot+1), sy, Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (this.showLabel != 0) {
			g.setFont(GameScreen.font);
			// If the shop selected in GameController shares this groupId, the full name is drawn
			// outlined in this marker's colours. Otherwise the first three characters plus "..."
			// are drawn over a white shadow offset by 1 pixel, so "Bookstore" becomes "Boo..." and
			// "Ab" becomes "Ab...".
			if (GameController.selectedShopIndex != -1 &&
					GameController.shopList[GameController.selectedShopIndex].groupId == this.groupId) {
				GameController.drawOutlinedText(g, this.name, sx + 13, sy, this.fgColor, this.bgColor);
			} else {
				g.setColor(0xffffff);
				g.drawString(this.name.substring(0,3 < this.name.length() ? 3 : this.name.length()) +"...",  sx + 13 + 1, sy+1,Graphics.TOP | Graphics.LEFT);
				if (this.selected != 0)
					g.setColor(0xff0000);
				else
					g.setColor(0x000000);
				g.drawString(this.name.substring(0,3 < this.name.length() ? 3 : this.name.length()) +"...",  sx + 13, sy,Graphics.TOP | Graphics.LEFT);
			}
		}
		// The icon is drawn outside the sprite clip, centred horizontally with its top at the
		// marker point.
		g.drawImage(GameController.shopImages[this.iconIndex], sx, sy, Graphics.TOP
				| Graphics.HCENTER);
	}
}
