package com.xj.anylogic.engine.internal.presentation;

import com.xj.anylogic.engine.internal.b.RenderBufferRegistry;

/**
 * The internals of a presentation panel.
 */
public final class PanelInternals {
    public final RenderBufferRegistry renderBuffers = new RenderBufferRegistry();
}
