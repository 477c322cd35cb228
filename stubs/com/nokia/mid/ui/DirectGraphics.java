// Stand-in for the Nokia UI API's DirectGraphics, written from this project's calls: it draws
// through MIDP's Graphics, with alpha through drawRGB. The real one comes with the phone.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Fills a convex polygon in an ARGB colour, one row at a time. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            top = Math.min(top, yPoints[i] + yOffset);
            bottom = Math.max(bottom, yPoints[i] + yOffset);
        }
        for (int y = top; y < bottom; y++) {
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
                int x1 = xPoints[i] + xOffset, y1 = yPoints[i] + yOffset;
                int x2 = xPoints[(i + 1) % nPoints] + xOffset, y2 = yPoints[(i + 1) % nPoints] + yOffset;
                // Edges that span this row's middle give its ends.
                if ((y1 <= y) != (y2 <= y)) {
                    int x = x1 + (x2 - x1) * (2 * y + 1 - 2 * y1) / (2 * (y2 - y1));
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            if (right > left) {
                int[] row = new int[right - left];
                for (int i = 0; i < row.length; i++) {
                    row[i] = argbColor;
                }
                g.drawRGB(row, 0, row.length, left, y, row.length, 1, true);
            }
        }
    }
}
