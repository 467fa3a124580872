/*
 * Wraps a string into a fixed rectangle and paints a scrollable window of its lines. setText must
 * run before paint, scroll or atEnd: it resets scrolling, computes how many lines fit and stores
 * the line offsets from wrapText. lineStarts holds start and end offsets in pairs, so topLine
 * moves in steps of 2 and line counts are array lengths divided by 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
	public int[] lineStarts;
	public String text;
	public int width;
	public int height;
	public int x;
	public int y;
	public int fgColor = 0;
	public int bgColor = 16777215;
	public Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * Even index into lineStarts of the first visible line.
	 */
	public int topLine;
	
	public int maxLines;
	
	
	
	public TextBox(int x,int y,int width,int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public int[] wrapText(String rawText,int width)
	{
		if (rawText == null)
			return null;
		
		// At most 200 offsets, or 100 lines, are kept; text beyond that is left out.
		int[] tempbuffer = new int[200];
		int bufferCounter = 0;
		
		int start = 0;
		int end = rawText.length();
		
		char c;
		String s;
		StringBuffer sb = new StringBuffer();
		
		while (start < end && bufferCounter < tempbuffer.length)
		{
			//	Inserting the new line index into our line index table.
			tempbuffer[bufferCounter++] = start;
			
			int i = start;
			int linewidth = width;
			// set when the line is full; the current character then starts the next line
			boolean wrapped = false;
			
			while (true)
			{
				c = rawText.charAt(i);
				if (c != '~')
				{
					sb.delete(0,sb.length());
					sb.append(c);
					s = sb.toString();
					// Each character costs its width plus 2 pixels, and the line breaks once fewer
					// than 8 would remain. For example, with width 163 and 7-pixel characters, 17
					// characters leave 10 and the 18th would leave 1, so it starts the next line.
					linewidth -= font.stringWidth(s);
					linewidth--;
					linewidth--;
					if (linewidth >= 8)
					{
						i++;
						if (i < end)
							continue;
						tempbuffer[bufferCounter++] = i;
						break;
					}
					wrapped = true;
				}
				tempbuffer[bufferCounter++] = i;
				// a '~' ends the line and is skipped
				if (!wrapped)
					i++;
				break;
			}
			start = i;
		}
		int[] realbuffer = new int[bufferCounter];
		for (int i=0;i<bufferCounter;i++)
			realbuffer[i] = tempbuffer[i];
		return realbuffer;
	}
	
	public void paint(Graphics g)
	{
		if (bgColor >= 0)
		{
			g.setColor(bgColor);
			
			g.fillRect(x, y, width, height);
		}
		
		g.setColor(fgColor);
		
		// Visible lines are the remaining pairs, capped at maxLines; 14 offsets, topLine 2 and
		// maxLines 4 give min(6, 4) = 4, drawn from offsets 2, 4, 6 and 8.
		int lines = (lineStarts.length-topLine)/2 > maxLines ? maxLines : (lineStarts.length-topLine)/2;
		// The clip holds back 10 pixels on the right, matching the 10 setText removes from the
		// wrap width; it ends reset to the full 240x320 screen.
		g.setClip(x+1,y+1,width-10,maxLines*(font.getHeight()+1));
		for (int i=topLine;i<topLine+lines*2-1;i+=2)
		{
			String s = text.substring( lineStarts[i] , lineStarts[i+1]);
			g.drawString(s, x+1, y+1 + ((i-topLine)/2)*(font.getHeight()+1),Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(x+1,y+1,width,height);
		
		g.setClip(0,0,240,320);
	}
	
	public void setText(String txt)
	{
		// The literal text "null" shows as empty; a null argument throws.
		if (txt.equals("null"))
			txt = "";
		text = txt;
		topLine = 0;
		// For example, height 30 and a 13-pixel font give 30/14 = 2 lines.
		maxLines = height/(font.getHeight()+1);
		lineStarts = wrapText(text, width-2-10);
	}
	
	public void scroll(int s)
	{
		if (s < 0)
		{
			// Scrolling back stops at 0; scrolling forward happens only while more lines remain
			// than fit.
			topLine += s*2;
			if (topLine < 0)
				topLine = 0;
			
		}
		else
		{
			int lines = (lineStarts.length-topLine)/2;
			if (lines > maxLines)
				topLine += s*2;
		}
	}
	
	public int atEnd()
	{
		// Returns 1 when the remaining lines fit the box, which is also when scroll would not move
		// forward.
		int lines = (lineStarts.length-topLine)/2;
		if (lines <= maxLines)
			return 1;
		return 0;
	}
}
