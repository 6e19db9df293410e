package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.PanelInternals;

import javax.swing.JPanel;

/**
 * The panel the controls of a model are shown in, each at the bounds it is given.
 */
public class PresentationPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    public final transient PanelInternals internals = new PanelInternals();

    public PresentationPanel() {
        super(null);
    }
}
