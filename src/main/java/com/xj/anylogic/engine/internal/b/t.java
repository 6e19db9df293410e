package com.xj.anylogic.engine.internal.b;

/**
 * STAND-IN: holds one of the code's hidden strings. It decodes nothing and always gives an empty
 * string, so the values that are read through it stay unknown.
 */
public final class t {
    public t(long[] value) {
    }

    public String toString() {
        return "";
    }
}
