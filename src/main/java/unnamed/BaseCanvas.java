/*
 * Abstract MIDP Canvas with no members of its own; GameLoopCanvas builds the game loop on it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas
{
}
