package com.xj.anylogic.engine.presentation;

/**
 * The presentation of a running model: the panel its controls are shown in.
 */
public class Presentation {
    private final PresentationPanel panel = new PresentationPanel();

    public PresentationPanel getPanel() {
        return this.panel;
    }
}
