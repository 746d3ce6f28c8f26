// Stand-in for the phone's Nokia UI API (served by no registry): a Canvas that fills the whole
// screen, with no soft-key labels. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
