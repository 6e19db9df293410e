package com.xj.anylogic.engine.internal.b;

/**
 * The engine's texts. Y, Z, ap and ao are the labels and the action commands of the chart menu.
 */
public final class a {
    public static final String X = "A chart is shown through its Swing component, not as a shape";
    public static final String Y = "Copy all";
    public static final String Z = "Copy selected";
    public static final String ap = "Delete selected";
    public static final String ao = "Delete all";
    public static final String af = "Chart size cannot be negative";
    public static final String ae = "Chart picture offset and size cannot be negative";
    public static final String ah = "Chart picture does not fit the chart";
    public static final String ab = "Chart legend must be smaller than the chart's height";
    public static final String ad = "Chart legend must be smaller than the chart's width";
    public static final String ag = "Chart picture does not fit the space the legend leaves";
    public static final String ac = "Unknown legend position: %d";

    private a() {
    }
}
