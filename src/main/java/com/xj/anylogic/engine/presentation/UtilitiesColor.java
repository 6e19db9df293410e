/*
 * Holds named, opaque RGB colour constants. The tests expect MEDIUM_BLUE behind a selected legend
 * row, and the example fills its chart with WHITE_SMOKE.
 */
package com.xj.anylogic.engine.presentation;

import java.awt.Color;

public final class UtilitiesColor {
    public static final Color GAINSBORO = new Color(220, 220, 220);
    public static final Color WHITE_SMOKE = new Color(245, 245, 245);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color GRAY = new Color(128, 128, 128);
    public static final Color MEDIUM_BLUE = new Color(0, 0, 205);

    private UtilitiesColor() {
    }
}
