package com.xj.anylogic.engine.analysis;

import java.io.Serializable;

/**
 * Base of the data items a chart shows. Its toString is what a copy puts on the clipboard.
 */
public abstract class ChartItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The change stamp: a chart redraws when the sum of its items' stamps changes.
     */
    public long changeStamp;

    /**
     * A subclass refreshes its data here, then calls this to bump the stamp.
     */
    public void update() {
        ++this.changeStamp;
    }
}
