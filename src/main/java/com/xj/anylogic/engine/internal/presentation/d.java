package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.internal.b.ae;

/**
 * The internals of a presentation panel.
 */
public final class d {
    public final ae a = new ae();
}
