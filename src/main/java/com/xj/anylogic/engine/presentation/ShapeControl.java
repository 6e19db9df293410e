package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.Presentable;

/**
 * A shape shown as a Swing control. A control designed in the model is known by id (the source)
 * and index (the shape), the pair it hands back to its presentable.
 */
public abstract class ShapeControl extends Shape {
    private static final long serialVersionUID = 1L;
    public double x;
    public double y;
    public double width;
    public double height;
    protected Presentable presentable;
    protected int id;
    protected int index;

    protected ShapeControl(Presentable presentable, boolean useColorFillAbove, double x, double y, double width, double height) {
        this.presentable = presentable;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    protected ShapeControl(Presentable presentable, int sourceId, int shapeId) {
        this.presentable = presentable;
        this.id = sourceId;
        this.index = shapeId;
    }
}
