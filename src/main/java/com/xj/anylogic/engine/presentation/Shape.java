/*
 * A serializable, cloneable base for presentation shapes; clone returns a shallow field copy typed
 * as Shape.
 */
package com.xj.anylogic.engine.presentation;

import java.io.Serializable;

/**
 * Base of the shapes of a presentation.
 */
public abstract class Shape implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public Shape clone() {
        try {
            return (Shape) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while Shape implements Cloneable.
            throw new InternalError(e);
        }
    }
}
