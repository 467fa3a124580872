package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameLoopCanvas {
	
	public static final int[] keyActionCodes;
	public static Font font;
	public static TextBox[] hotPointBoxes;
	public static TextBox headerBox;
	public static TextBox mainPanel;
	/**
	 * Row 1 pairs positionally with keyActionCodes. '*' and '#' give 15 and 16; the Canvas LEFT,
	 * RIGHT, UP, DOWN and FIRE codes 2, 5, 1, 6, 8 give 10 to 14; -6 and -7 give 17 and 18. Row 0
	 * is zero-padded to the same 19 entries.
	 */
	public static final int[][] keyCodes;
	static {
		//定义GameScreen的快捷键
		keyCodes = new int[][]{
			new int[] {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*','#', 0, 0, 0, 0, 0, 0, 0},
			new int[] {
		    				'1', '2', '3', '4', '5', '6', '7', '8',
		    				'9', '0','*','#',
		    				LEFT, RIGHT, UP, DOWN, FIRE, -6, -7
			}
		};
		keyActionCodes = new int[] { 
			1, 2, 3,
			4, 5, 6,
			7, 8, 9,
			0, 15, 16,
			10, 11, 12, 13, 
			14, 17, 18
		};
	}
	
	static {
		font = Font.getFont(
		Font.FACE_MONOSPACE,
		Font.STYLE_BOLD,
		Font.SIZE_SMALL
		);
		
		hotPointBoxes = new TextBox[3];
	}
	
	public void init() {
		// Byte 1 of record 5 selects state 19 when zero. A newly created store writes it as 0.
		byte[]temp = RecordStorage.readRecord("DataVersion",5);
		if (temp[1] == 0 )
			GameController.changeState(19);
		else
			GameController.changeState(18);
		
		//Set Fram rate.
		setFrameRate(15000);
		//register the gamescreen's shortcuts
		setKeyMap(keyCodes, keyActionCodes);

		for (int i = 0; i < hotPointBoxes.length; i++) {
			hotPointBoxes[i] = new TextBox(25,150+55*i,175,30);
			hotPointBoxes[i].fgColor = 0xffffff;
			hotPointBoxes[i].bgColor = 0x8d8d8d;
		}
		
		headerBox = new TextBox(25,78,175,50);
		headerBox.bgColor = 0x8d8d8d;
		headerBox.fgColor = 0xffffff;
		
		mainPanel = new TextBox(6,31,228,261);
		mainPanel.bgColor = 0xffffff;
		mainPanel.fgColor = 0;
	}
	
	public void paint(Graphics g) {
		GameController.paintState(g);
	}
	
	public void tick(long elapsedTime)
	{
		GameController.updateState();
		try
		{
			// Each update waits 300 ms before repainting.
			Thread.sleep(300);
		}
		catch (Exception ex)
		{
			System.out.println(ex);
		}
		repaint();
		serviceRepaints();
	}
	
	public int invoke(int type, int num, int num2, Object obj) {
		// Key numbers (types 1 and 2) pass through mapKey, pointer coordinates as they are; the
		// object is dropped.
		GameController.handleKeyInput(type,type <= 2 ? mapKey(num) : num,num2,null);
		return 0;
	}
	
}
