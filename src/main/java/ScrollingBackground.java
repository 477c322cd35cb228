/*
 * Paints a side-scrolling arena keyed to GameEngine.scrollX and offsetY, using images f0 to f9
 * loaded by load. paint draws two repeating 32 px strips at different parallax rates and a row of
 * 16 px ground tiles chosen by their position relative to firstTile and by noiseBits.
 * paintBackground adds a clock-drifting tile row and sparse wide pieces, both gated by stars
 * values. paintForeground moves particles while starsEnabled. getReflection tells Actor where to
 * draw reflections.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Side-scrolling background with parallax layers and ambient particles.
 */
public class ScrollingBackground extends BackgroundBase {
    /** Drift accumulator for ambient particles (fixed-point, 8 fractional bits) */
    private int scrollOffset = 0;

    /**
     * Loads background images f0..f9.
     */
    public void load() {
        this.loadImages(10, 'f');
    }

    /**
     * Paints the background layers onto the graphics context.
     */
    public void paint(Graphics g) {
        // The far strip moves at 4/16 and the near strip at 7/16 of scrollX, each wrapping every
        // 32 px. 48000 is a multiple of 32, so it only keeps the remainder non-negative. Example:
        // scroll 100 gives farX 25 and nearX 43 % 32 = 11.
        int scroll = GameEngine.scrollX;
        int farX = scroll * 4;
        farX >>= 4;
        farX += 48000;
        farX %= 32;
        int nearX = scroll * 7;
        nearX >>= 4;
        nearX += 48000;
        nearX %= 32;
        // Ground tiles are 16 px wide; scroll 100 gives tileShift 4 and firstTile 6.
        int tileShift = scroll & 15;
        int firstTile = scroll >> 4;

        DirectUtils.getDirectGraphics(g);

        if (GameEngine.offsetY != 0) {
            g.setColor(10416127);
            g.fillRect(0, GameEngine.offsetY + 134 - 144, 176, 50);
        }

        // Seven 32 px columns starting at farX - 31 cover the 176 px width at any phase.
        for (int col = 0; col < 7; ++col) {
            g.drawImage(this.images[3], col * 32 + farX - 31, GameEngine.offsetY + 134 - 94, 0);
            g.drawImage(this.images[4], col * 32 + nearX - 31, GameEngine.offsetY + 134 - 26, 0);
        }

        // With rel as the tile index relative to firstTile, 6 draws images[9] and lower values
        // draw images[8]. Higher values pick images[6] or images[7] from noiseBits, mirrored when
        // a second noise bit is 1.
        for (int col = 0; col < 12; ++col) {
            int rel = col - firstTile;
            if (rel == 6) {
                g.drawImage(this.images[9], col * 16 + tileShift - 15, GameEngine.offsetY + 134 - 12, 0);
            } else if (rel < 6) {
                g.drawImage(this.images[8], col * 16 + tileShift - 15, GameEngine.offsetY + 134 - 12, 0);
            } else if (super.noiseBits[(48 + col - firstTile) % 30] == 0) {
                g.drawImage(this.images[super.noiseBits[rel & 31] + 6], col * 16 + tileShift - 15, GameEngine.offsetY + 134 - 12, 0);
            } else {
                CachedSprite.drawSprite(g, this.images[super.noiseBits[rel & 31] + 6], col * 16 + tileShift - 15, GameEngine.offsetY + 134 - 12, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
        }

    }

    public void paintBackground(Graphics g) {
        // By precedence this is (clock/31 - scrollX) & 15, so this row drifts with time as well as
        // with scroll.
        int tileShift = GameEngine.clock / 31 - GameEngine.scrollX & 15;
        int firstTile = GameEngine.scrollX >> 4;

        for (int col = 0; col < 12; ++col) {
            int rel = col - firstTile;
            if (rel > 6) {
                g.drawImage(this.images[1], col * 16 - tileShift, 122 + GameEngine.offsetY, 0);
            } else if (rel < 6 && super.stars[rel & 15][0] < 256) {
                g.drawImage(this.images[5], col * 16 - 16 + (GameEngine.scrollX & 15), 122 + GameEngine.offsetY, 0);
            }
        }

        DirectUtils.getDirectGraphics(g);
        int wideShift = GameEngine.scrollX & 63;
        int firstWide = GameEngine.scrollX >> 6;

        for (int col = 0; col < 4; ++col) {
            int rel = col - firstWide;
            if (rel < 2 && super.stars[(rel + 5 & 15) + 4][0] < 400) {
                g.drawImage(this.images[2], col * 64 + wideShift - 63, GameEngine.offsetY + 134 - 115, 0);
            }
        }

    }

    public void paintForeground(Graphics g) {

        if (super.starsEnabled) {
            // Vertical drift on a 140 px cycle, shared by every particle; each particle adds its
            // own stars[idx+3][2] base.
            int drift = ((GameEngine.clock >> 11) + (GameEngine.clock >> 7)) % 140;

            for (int idx = 0; idx < 15; ++idx) {
                int dx = ((GameEngine.clock >> 10) + (GameEngine.clock >> 6) + super.stars[idx + 5][2]) % 60 - 30;
                if (dx < 0) {
                    dx = -dx;
                }

                if (GameEngine.running) {
                    // Grows once per particle, that is 15 times tickDelta per frame while running.
                    // It wraps at 196 px, as x does, so the sum below stays positive.
                    this.scrollOffset = (this.scrollOffset + GameEngine.tickDelta) % (196 << 8);
                }

                dx -= this.scrollOffset >> 8;
                int y = (super.stars[idx + 3][2] + drift) % 164 + GameEngine.offsetY - 30;
                if (y > 42 && y < 146) {
                    // Adding 100000 keeps the sum positive before % 196, which puts x in -10..185.
                    g.drawImage(this.images[0], (super.stars[idx][2] + dx + GameEngine.scrollX + 100000) % 196 - 10, y, 0);
                }
            }
        }

    }

    /** Returns 1 when the given fixed-point position lies past tile 6, else 0. */
    public int getReflection(int x) {
        // x >> 12 is the pixel x (x >> 8) divided by the 16 px tile width. posX 25600, pixel 100,
        // gives tile 6 and therefore 0.
        return x >> 12 > 6 ? 1 : 0;
    }

}
