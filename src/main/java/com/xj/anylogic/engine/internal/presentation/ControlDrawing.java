package com.xj.anylogic.engine.internal.presentation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Drawing helpers shared by the controls.
 */
public final class ControlDrawing {
    private static final Font LEGEND_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);
    private static final Stroke BORDER_STROKE = new BasicStroke(1.0F);

    private ControlDrawing() {
    }

    /**
     * The font of legend titles.
     */
    public static Font legendFont() {
        return LEGEND_FONT;
    }

    /**
     * The stroke of a picture's border.
     */
    public static Stroke borderStroke() {
        return BORDER_STROKE;
    }

    /**
     * This clears the area to transparent.
     */
    public static void clear(Graphics2D g, int x, int y, int width, int height) {
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(x, y, width, height);
        g.setComposite(old);
    }
}
