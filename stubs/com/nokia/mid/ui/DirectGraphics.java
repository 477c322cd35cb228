// Stand-in for the Nokia UI API's DirectGraphics, written from this project's calls: it draws
// through MIDP's Graphics, with alpha through an RGB image. The real one comes with the phone.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Fills a convex polygon in an ARGB colour. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[i] + xOffset);
            right = Math.max(right, xPoints[i] + xOffset);
            top = Math.min(top, yPoints[i] + yOffset);
            bottom = Math.max(bottom, yPoints[i] + yOffset);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        int w = right - left;
        int[] pixels = new int[w * (bottom - top)];
        for (int y = top; y < bottom; y++) {
            // Edges that span this row's middle give its ends.
            int from = right, to = left;
            for (int i = 0; i < nPoints; i++) {
                int x1 = xPoints[i] + xOffset, y1 = yPoints[i] + yOffset;
                int x2 = xPoints[(i + 1) % nPoints] + xOffset, y2 = yPoints[(i + 1) % nPoints] + yOffset;
                if ((y1 <= y) != (y2 <= y)) {
                    int x = x1 + (x2 - x1) * (2 * y + 1 - 2 * y1) / (2 * (y2 - y1));
                    from = Math.min(from, x);
                    to = Math.max(to, x);
                }
            }
            for (int x = from; x < to; x++) {
                pixels[(y - top) * w + x - left] = argbColor;
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, bottom - top, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
