/*
 * Holds the engine's fixed chart texts: the four popup-menu labels, which double as the menu's
 * action commands, and the messages of chart errors. The tests compare thrown messages with these
 * constants, so changing a text changes what those tests expect.
 */
package com.xj.anylogic.engine.internal.b;

/**
 * The engine's texts. The four COPY and DELETE texts are the labels and the action commands of
 * the chart menu.
 */
public final class Texts {
    public static final String CHART_IS_NO_SHAPE = "A chart is shown through its Swing component, not as a shape";
    public static final String COPY_ALL = "Copy all";
    public static final String COPY_SELECTED = "Copy selected";
    public static final String DELETE_SELECTED = "Delete selected";
    public static final String DELETE_ALL = "Delete all";
    public static final String NEGATIVE_CHART_SIZE = "Chart size cannot be negative";
    public static final String NEGATIVE_PICTURE_BOUNDS = "Chart picture offset and size cannot be negative";
    public static final String PICTURE_OUTSIDE_CHART = "Chart picture does not fit the chart";
    public static final String LEGEND_TOO_HIGH = "Chart legend must be smaller than the chart's height";
    public static final String LEGEND_TOO_WIDE = "Chart legend must be smaller than the chart's width";
    public static final String PICTURE_OUTSIDE_LEGEND_SPACE = "Chart picture does not fit the space the legend leaves";
    /**
     * A format pattern: the legend position replaces %d, so position 7 reads "Unknown legend
     * position: 7".
     */
    public static final String UNKNOWN_LEGEND_POSITION = "Unknown legend position: %d";

    private Texts() {
    }
}
