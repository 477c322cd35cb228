/*
 * Paints scrolling scenery from the inherited images and stars tables. Positions come from
 * GameEngine.frameCounter, windTime, scrollPos and groundLine. paint draws a fixed strip and two
 * tiled rows moving at different speeds. paintBackground draws columns and stacked pairs.
 * paintForeground draws a wind-driven row and, when starsEnabled, scattered drifting images.
 * Mirroring goes through CachedSprite.drawSprite.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class ForegroundLayer
  extends BackgroundBase
{
  public ForegroundLayer() {}
  
  public void load()
  {
    // The paint methods index images 0 through 11.
    loadImages(13, 'g');
  }
  
  public void paint(Graphics graphics) {
    DirectUtils.getDirectGraphics(graphics);
    int j = GameEngine.groundLine + 134 - 22 - 114;
    graphics.drawImage(images[3], 0, j, 0);
    // The upper row moves 3/16 pixel per frame. 48000 is a multiple of 16, and 48000/16 = 3000 is
    // a multiple of 4, so the offset changes neither k nor the mirror pattern.
    int i = (GameEngine.frameCounter * 3 >> 4) + 48000;
    int k = i % 16;
    int m = (GameEngine.frameCounter + 48000) % 16;
    int n = i / 16;
    int i1 = (GameEngine.frameCounter + 48000) / 16;
    for (int i2 = 0; i2 < 13; i2++) {
      // Tiles run in pairs: two plain, then two mirrored. The +10000 keeps the left operand
      // non-negative, because Java's % keeps a negative sign. With frameCounter 32: i=48006, k=6,
      // n=3000, and tile 0 gives 7000%4=0, so it is drawn plain.
      if ((i2 - n + 10000) % 4 < 2) {
        // k runs 0..15, so the first tile starts between -15 and 0, and 13 tiles of 16 pixels span
        // 208 pixels.
        graphics.drawImage(images[2], i2 * 16 + k - 15, GameEngine.groundLine + 134 - 22, 0);
      }
      else {
        CachedSprite.drawSprite(graphics, images[2], i2 * 16 + k - 15, GameEngine.groundLine + 134 - 22, 0, DirectGraphics.FLIP_HORIZONTAL);
      }
      if ((i2 - i1 + 10000) % 4 < 2) {
        graphics.drawImage(images[1], i2 * 16 + m - 15, GameEngine.groundLine + 134 - 12, 0);
      }
      else {
        CachedSprite.drawSprite(graphics, images[1], i2 * 16 + m - 15, GameEngine.groundLine + 134 - 12, 0, DirectGraphics.FLIP_HORIZONTAL);
      }
    }
  }
  
  public void paintBackground(Graphics graphics)
  {
    DirectUtils.getDirectGraphics(graphics);
    // This layer scrolls 3/4 pixel per frame; i1 is the sub-tile shift 0..15 and i2 the whole
    // tiles passed.
    int i1 = GameEngine.frameCounter * 3 >> 2 & 0xF;
    int i2 = GameEngine.frameCounter * 3 >> 2 >> 4;
    for (int i3 = 0; i3 < 13; i3++) {
      int i4 = i3 - i2;
      // i4 is the slot number relative to the scroll; only slots below 6 with a stars value under
      // 256 are drawn, and the & 0xF wraps the row into 4..19.
      if ((i4 < 6) && (stars[(i4 + 5 & 0xF) + 4][0] < 256)) {
        int i5 = 5 + (GameEngine.scrollPos + stars[(i4 + 5 & 0xF) + 1][0] >> 9) % 2 * 2 + stars[(i4 + 5 & 0xF) + 1][0] * 5 % 2;
        // For non-negative stars values the height is 35..74; the black bar under the image is
        // i6-26 tall and starts 16 pixels below its top.
        int i6 = stars[(i4 + 5 & 0xF) + 4][0] % 40 + 35;
        graphics.setColor(0);
        graphics.fillRect(i3 * 16 + i1 - 3, GameEngine.groundLine + 134 - i6 + 16, 4, i6 - 26);
        if (stars[(i4 + 5 & 0xF) + 4][0] % 2 == 0) {
          graphics.drawImage(images[i5], i3 * 16 + i1 - 3, GameEngine.groundLine + 134 - i6, 0);
        }
        else {
          CachedSprite.drawSprite(graphics, images[i5], i3 * 16 + i1 - 3, GameEngine.groundLine + 134 - i6, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
    }
    // A second group moves at the same speed with 70-pixel spacing; it shows only for k above 2
    // and only while n lies strictly between -69 and 176.
    int i = (GameEngine.frameCounter * 3 >> 2) % 70;
    int m = (GameEngine.frameCounter * 3 >> 2) / 70;
    for (int j = 0; j < 5; j++) {
      int k = j - m;
      int n = j * 70 + i - 69;
      if ((k > 2) && (n > -69) && (n < 176)) {
        for (int i7 = 0; i7 < 2; i7++) {
          int i8 = stars[(k * 2 + i7 + 2 & 0xF) + 1][0] % 2;
          graphics.drawImage(images[(10 + i8)], n, GameEngine.groundLine + 134 - 10 - 60 * (i7 + 1), 0);
        }
      }
    }
  }
  
  public void paintForeground(Graphics graphics) {
    DirectUtils.getDirectGraphics(graphics);
    // k is the scroll in pixels; m counts 32-pixel tiles passed and n is the shift 0..31.
    int k = GameEngine.windTime * 23 >> 12;
    int m = k >> 5;
    int n = k & 0x1F;
    for (int i1 = 0; i1 < 7; i1++) {
      int i2 = stars[(i1 - m + 5 & 0xF) + 4][0];
      if (i2 < 256) {
        int i3 = 0;
        // Odd values are drawn mirrored.
        if (i2 % 2 == 1) i3 = DirectGraphics.FLIP_HORIZONTAL;
        CachedSprite.drawSprite(graphics, images[0], i1 * 32 + n - 31, GameEngine.groundLine + 134 - 6, 0, i3);
      }
    }
    int i = GameEngine.scrollPos >> 5;
    if (starsEnabled) {
      for (int j = 0; j < 15; j++) {
        // The next two lines fold i3 into a triangle wave between 0 and 15, for non-negative i3:
        // 20 gives 5, 3 gives 12.
        int i3 = (GameEngine.scrollPos >> 9) + (GameEngine.scrollPos >> 5) + stars[(j + 2)][2];
        i3 = i3 % 30 - 15;
        if (i3 < 0) i3 = -i3;
        // k is reused here as a vertical position; images are drawn only when it lies strictly
        // between 38 and 146.
        k = (stars[(j + 3)][2] + 100000 - i) % 164 + GameEngine.groundLine - 30;
        if ((k > 38) && (k < 146))
          graphics.drawImage(images[9], (stars[j][2] + i3 + GameEngine.frameCounter + 100000) % 196 - 10, k, 0);
      }
    }
  }
}
