/*
 * Draws images, optionally mirrored horizontally, through a shared static Vector that holds one
 * Sprite per Image. Entries are matched by reference. drawSprite uses a plain drawImage when the
 * transform is zero. Otherwise it finds or creates the cache entry, turns the anchor into a
 * top-left offset, and paints the sprite mirrored.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CachedSprite
{
  public Image image;
  public Sprite sprite;
  public int width;
  public int height;
  /**
   * Entries are only ever added, so the cache keeps every Image passed with a non-zero transform,
   * and findCached scans it linearly.
   */
  public static Vector cache = new Vector();
  
  public CachedSprite(Image image)
  {
    this.image = image;
    sprite = new Sprite(image);
    width = image.getWidth();
    height = image.getHeight();
  }
  
  public static CachedSprite findCached(Image image)
  {
    for (int i = 0; i < cache.size(); i++) {
      CachedSprite cached = (CachedSprite)cache.elementAt(i);
      if (cached.image == image) return cached;
    }
    return null;
  }
  
  public static CachedSprite createCached(Image image) {
    CachedSprite cached = new CachedSprite(image);
    cache.addElement(cached);
    return cached;
  }
  
  /**
   * The result is the offset subtracted from the point.
   */
  public static int anchorX(int anchor, int width) {
    // HCENTER is tested before RIGHT, so an anchor holding both yields half the width; a width of
    // 15 gives 7.
    if ((anchor & Graphics.HCENTER) != 0) return width >> 1;
    if ((anchor & Graphics.RIGHT) != 0) return width;
    return 0;
  }
  
  public static int anchorY(int anchor, int height) {
    if ((anchor & Graphics.VCENTER) != 0) return height >> 1;
    if ((anchor & Graphics.BOTTOM) != 0) return height;
    return 0;
  }
  
  public static void drawSprite(Graphics graphics, Image image, int x, int y, int anchor, int transform)
  {
    if (transform == 0) {
      graphics.drawImage(image, x, y, anchor);
    } else {
      CachedSprite cached = findCached(image);
      if (cached == null) cached = createCached(image);
      int j = -anchorX(anchor, cached.width);
      int k = -anchorY(anchor, cached.height);
      int i = 0;
      Sprite sprite = cached.sprite;
      // FLIP_HORIZONTAL is the only transform bit read; any other non-zero transform paints
      // unmirrored.
      if ((transform & DirectGraphics.FLIP_HORIZONTAL) != 0) {
        i |= Sprite.TRANS_MIRROR;
        // Under TRANS_MIRROR the default reference pixel (0,0) moves to column width-1, so adding
        // width-1 keeps the mirrored image's left edge at x+j.
        j += cached.width - 1;
      }
      sprite.setTransform(i);
      sprite.setRefPixelPosition(x + j, y + k);
      sprite.paint(graphics);
    }
  }
}
