// Stand-in for the Nokia UI API's DirectUtils, written from this project's calls. The real class
// comes with the phone.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
