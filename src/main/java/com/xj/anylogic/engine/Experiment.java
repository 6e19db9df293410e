package com.xj.anylogic.engine;

/**
 * The experiment an engine runs. Charts skip their redraw while its state is 2.
 */
public class Experiment {
    private volatile int state;

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
