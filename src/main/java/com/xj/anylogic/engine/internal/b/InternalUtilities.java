package com.xj.anylogic.engine.internal.b;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public final class InternalUtilities {
    /**
     * The line separator of copied text.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();

    private InternalUtilities() {
    }

    /**
     * The kind of user interface the engine runs in; 0 is the plain desktop one.
     */
    public static int userInterfaceKind() {
        return 0;
    }

    /**
     * This reports an error that was caught.
     */
    public static void report(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Whether there is a clipboard to copy to.
     */
    public static boolean hasClipboard() {
        return !GraphicsEnvironment.isHeadless();
    }

    /**
     * This grows r by margin on every side, then clips it to the bounds x, y, width, height.
     */
    public static void growAndClip(Rectangle r, int margin, int x, int y, int width, int height) {
        r.grow(margin, margin);
        SwingUtilities.computeIntersection(x, y, width, height, r);
    }
}
