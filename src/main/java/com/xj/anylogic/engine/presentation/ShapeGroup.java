package com.xj.anylogic.engine.presentation;

/**
 * A shape that holds other shapes.
 */
public class ShapeGroup extends Shape {
    private static final long serialVersionUID = 1L;
}
