/*
 * Menu of up to 40 entries, each an id with a label, drawn as a grid of three 80-pixel columns and
 * 21-pixel rows. addItem fills entries in order. handleKey moves the selection with codes 10 to 13
 * and acts with 14, 17 and 18. Picking an entry sets the current city; ids already in history or
 * bundled switch to state 18, and others go to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GridMenu {

	/**
	 * Capacity is fixed at 40 entries whatever the arguments, and addItem fills from index count
	 * upward.
	 */
	public GridMenu(int row, int col) {
		ids = new int[40];
		labels = new String[40];
	}

	public int count;
	public int[] ids;
	public String[] labels;
	/**
	 * Index of the highlighted cell; it can rest on a cell with no entry, whose id is then 0.
	 */
	public int selected;

	public void addItem(int id, String text) {
		this.ids[count] = id;
		this.labels[count++] = text;
	}

	public void paint(Graphics g) {

		for (int i = 0; i < 40; i++)
			paintCell(g, i);
		// cells 40 and 41 have no label; the failed lookup is ignored in paintCell
		paintCell(g, 41);
		paintCell(g, 40);
	}

	public void paintCell(Graphics g, int i) {
		int stride = 3;
		int rowHeight = 21;
		int x = 0;
		int y = 0;
		// Cell i sits at column i % 3 and row i / 3; for example, cell 7 is column 1, row 2, drawn
		// at (80, 42) with size 80x21.
		x = i % stride;
		y = i / stride;

		if (i != this.selected)
			g.setColor(0xffffff);
		else
			g.setColor(0xC7C7C7);
		int w = 240 / stride;
		int h = rowHeight;
	
		g.fillRect(x * w, y * h, w, h);
		g.setColor(0);
		g.drawRect(x * w, y * h, w, h);
		g.setColor(0);
		try {
			if (this.labels[i] != null)
				g.drawString(this.labels[i], x * w + w / 2, 1 + y * h,
						Graphics.HCENTER | Graphics.TOP);
		} catch (Exception ex2) {
		}
	}

	public void handleKey(int key) {
		// Codes 10 and 11 move one cell back or forward, and 12 and 13 move a row of three; moves
		// that would leave 0 to 39 are ignored.
		switch (key) {
		case 10:
			if (this.selected - 1 >= 0)
				this.selected = this.selected - 1;
			break;
		case 11:
			if (this.selected + 1 < 40)
				this.selected = this.selected + 1;
			break;
		case 12:
			if (this.selected - 3 >= 0)
				this.selected = this.selected - 3;
			break;
		case 13:
			if (this.selected + 3 < 40)
				this.selected = this.selected + 3;
			break;
		case 14:
			// Choosing the city that is already current does nothing.
			if (MusicNetLoader.cityId == ids[selected]) {
				return;
			} else {
				// The static city id is set before any branch, so it changes even when the choice
				// ends in state 3.
				MusicNetLoader.cityId = ids[selected];
				boolean hasit = false;
				// A city already in history, or one of the bundled ids 10, 21, 22 and 23, switches
				// directly and clears favorites. A bundled city is added to history once, after every
				// slot has been checked without a match.
				for(int j=0;j<GameController.iRecentHist.length;j++) {
					if (ids[selected] == GameController.iRecentHist[j]) {
						hasit = true;
						GameController.cityId = ids[selected]+"";
						RecordStorage.writeRecord(GameController.cityId.getBytes(),"DataVersion", 2);
						RecordStorage.clearFavorites();
						GameController.changeState(18);
						break;
					}
				}
				if (!hasit && (ids[selected] == 10 ||
						ids[selected] == 21 || ids[selected] == 22 || ids[selected] == 23)) {
						System.out.println("load jar file"+ids[selected]);
								GameController.cityId = ids[selected]+"";
								RecordStorage.writeRecord(GameController.cityId.getBytes(),"DataVersion", 2);
								// iNumHist stops at 4; after that, iNewHist cycles through
								// slots 0 to 4.
								if (GameController.iNumHist < 4)
									GameController.iRecentHist[GameController.iNumHist++] = Integer.parseInt(GameController.cityId);
								else
								{
									GameController.iRecentHist[GameController.iNewHist] = Integer.parseInt(GameController.cityId);
									GameController.iNewHist++;
									if (GameController.iNewHist > 4)
										GameController.iNewHist = 0;
								}
								RecordStorage.clearFavorites();
								GameController.changeState(18);
								hasit = true;
				}
				
				// An id neither in history nor bundled sets the version date and moves to state 3.
				if (!hasit) {
					MusicNetLoader.versionDate = "2008-05-13";
					GameController.changeState(3);
				}
			}
			break;
		// Codes 17 and 18 open states 5 and 4, setting Menu.pendingState to 1 and 0 first.
		case 17:
			Menu.pendingState = 1;
			GameController.changeState(5);
			break;
		case 18:
			Menu.pendingState = 0;
			GameController.changeState(4);
			break;
		default:
			break;
		}
	}
}
