package com.xj.anylogic.engine.presentation;

import com.xj.anylogic.engine.internal.presentation.d;

import javax.swing.JPanel;

/**
 * The panel the controls of a model are shown in, each at the bounds it is given.
 */
public class PresentationPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    public final transient d internals = new d();

    public PresentationPanel() {
        super(null);
    }
}
