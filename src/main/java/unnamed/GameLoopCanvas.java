/*
 * Runs a fixed-rate game loop on an MIDP canvas. Key and pointer callbacks pack each input into
 * one int and push it onto the EventQueue. runLoop drains the queue through invoke before every
 * tick and during long sleeps, then sleeps out the rest of the frame. Subclasses supply tick and
 * invoke, and mapKey can translate key codes through an optional key map.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;

public abstract class GameLoopCanvas extends BaseCanvas implements Callback
{
  public EventQueue queue;
  public int frameRate;
  public int frameInterval;
  public boolean stopped;
  public int[][] keyGroups;
  public int[] keyActions;
  
  public GameLoopCanvas() { }
  
  public void init()
    throws IOException
  {}
  
  public abstract void tick(long elapsedTime);
  
  /**
   * Packs type into bits 0-7, x into bits 8-19 and y into bits 20-31, keeping 12 bits of each
   * coordinate. processEvents reverses this with sign-extending shifts, so a key code of -1 comes
   * back as -1.
   */
  public final int packEvent(int type, int x1, int y1)
  {
    return (y1 & 0xFFF) << 20 | (x1 & 0xFFF) << 8 | type & 0xFF;
  }
  
  public final void setFrameRate(int fps)
  {
    this.frameRate = fps;
    // A negative rate gives a 10 ms interval and also stops runLoop from calling tick; zero gives
    // 0, so frames follow each other without sleeping.
    this.frameInterval = (fps < 0 ? 10 : 
      fps == 0 ? 0 : 1000000 / fps);
  }
  
  public final void processEvents()
  {
    while (!this.stopped)
    {
      int event = this.queue.poll();
      if (0 == event) {
        break;
      }
      invoke(event & 0xFF, event << 12 >> 20, event >> 20, this);
    }
  }
  
  public final void runLoop(Display display, int width, int height)
    throws IOException
  {
    // The queue must exist before the canvas is shown, because the input callbacks push into it.
    this.queue = new EventQueue(16);
    init();
    
    display.setCurrent(this);
    long frameStart = System.currentTimeMillis();
    
    while (!this.stopped)
    {
      processEvents();
      if (this.frameRate >= 0) {
        tick(frameStart);
      }
      long now = System.currentTimeMillis();
      int delay = this.frameInterval - (int)(now - frameStart);
      // delay is clamped to 0..frameInterval. With an interval of 120 and 0 ms spent, the loop
      // sleeps 50, 50 and 20, draining events after each 50 ms slice.
      delay = delay < 0 ? 0 : delay > this.frameInterval ? this.frameInterval : delay;
      frameStart = now + delay;
      while (delay > 50)
      {
        sleep(50);
        delay -= 50;
        processEvents();
      }
      sleep(delay);
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    this.queue.push(packEvent(1, keyCode, 0));
  }
  
  public final void keyReleased(int keyCode)
  {
    this.queue.push(packEvent(2, keyCode, 0));
  }
  
  public final void pointerPressed(int x, int y)
  {
    this.queue.push(packEvent(3, x, y));
  }
  
  public final void pointerDragged(int x, int y)
  {
    this.queue.push(packEvent(5, x, y));
  }
  
  public final void pointerReleased(int x, int y)
  {
    this.queue.push(packEvent(4, x, y));
  }
  
  public final void hideNotify()
  {
  }
  
  public static final void sleep(int milliseconds)
  {
    try
    {
      Thread.sleep(milliseconds);
    }
    catch (InterruptedException e) {}
  }
  
  public final void setKeyMap(int[][] groups, int[] actions)
  {
    this.keyGroups = groups;
    this.keyActions = actions;
  }
  
  public final int mapKey(int keyCode)
  {
    if ((this.keyGroups == null) || (this.keyActions == null)) {
      return keyCode;
    }
    boolean firstPass = true;
    int gameAction = getGameAction(keyCode);
    for (;;)
    {
      for (int i = 0; i < this.keyGroups.length; i++)
      {
        int[] rows = this.keyGroups[i];
        for (int j = 0; j < rows.length; j++) {
          // A match at column j returns keyActions[j], so each group lists alternative codes in
          // the same order as keyActions.
          if ((rows[j] != 0) && (rows[j] == keyCode)) {
            return this.keyActions[j];
          }
        }
      }
      if ((!firstPass) || (keyCode > 0)) {
        break;
      }
      // second pass: retry with the key's game action
      firstPass = false;
      if (gameAction <= 0) {
        break;
      }
      keyCode = gameAction;
    }
    return keyCode;
  }
  
  public abstract int invoke(int type, int num, int num2, Object obj);
}
