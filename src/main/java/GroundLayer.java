/*
 * Paints two tiled ground rows just below groundLine and reloads its two images whenever the
 * inherited layerSpeed changes. lastState holds the layerSpeed that was last loaded.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class GroundLayer
  extends BackgroundBase
{
  /**
   * Starting at -1 makes the first load call unloadImages before loading.
   */
  public int lastState = -1;
  
  public GroundLayer() {}
  
  public void load()
  {
    if (lastState != layerSpeed) unloadImages();
    if (layerSpeed == 0) {
      loadImages(2, 't');
    } else {
      loadImages(2, 'x');
    }
    lastState = layerSpeed;
  }
  
  /**
   * Returns 2 whatever the argument.
   */
  public int getReflection(int unused) { return 2; }
  
  public void paint(Graphics graphics)
  {
    if (lastState != layerSpeed) load();
    DirectUtils.getDirectGraphics(graphics);
    // The back row moves half a pixel per frame; three 87-pixel tiles starting at -87..-1 cover
    // the width.
    int i = (GameEngine.frameCounter >> 1) + 48000;
    int j = i % 87;
    for (int k = 0; k < 3; k++) {
      graphics.drawImage(images[0], k * 87 + j - 87, GameEngine.groundLine + 21, 0);
    }
    i = GameEngine.frameCounter + 48000;
    j = i % 70;
    int k = i / 70;
    for (int m = 0; m < 4; m++)
    {
      // When layerSpeed is 1 every front tile is plain; otherwise tiles alternate, with odd m - k
      // mirrored.
      if (((m - k & 0x1) != 0) && (layerSpeed != 1)) {
        CachedSprite.drawSprite(graphics, images[1], m * 70 + j - 70, GameEngine.groundLine + 21, 0, DirectGraphics.FLIP_HORIZONTAL);
      }
      else {
        graphics.drawImage(images[1], m * 70 + j - 70, GameEngine.groundLine + 21, 0);
      }
    }
  }
}
