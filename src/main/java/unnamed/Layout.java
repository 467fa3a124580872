/*
 * Centres the loading image horizontally on a 240-pixel-wide screen.
 */
package unnamed;

public final class Layout
{
  public static final int offsetX = (240 - GameController.loadingImage.getWidth()) / 2;
  
  public Layout() {}
}
