// Stand-in for the Nokia UI API's FullCanvas, written from this project's calls: a Canvas that
// takes the whole screen. The real class comes with the phone.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
