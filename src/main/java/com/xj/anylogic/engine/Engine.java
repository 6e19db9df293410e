package com.xj.anylogic.engine;

import com.xj.anylogic.engine.internal.b.ModelActionQueue;
import com.xj.anylogic.engine.presentation.Presentation;

/**
 * Runs a model whose top object is the root. Model actions from the user interface go through
 * mutexModelActionQueue and take the write lock, then the read lock.
 */
public class Engine {
    public final Object mutexModelWrite = new Object();
    public final Object mutexModelRead = new Object();
    public final ModelActionQueue mutexModelActionQueue = new ModelActionQueue();
    private final Experiment experiment = new Experiment();
    private final Presentation presentation = new Presentation();
    private volatile ActiveObject root;

    public ActiveObject getRoot() {
        return this.root;
    }

    public void setRoot(ActiveObject root) {
        this.root = root;
    }

    public Experiment getExperiment() {
        return this.experiment;
    }

    public Presentation getPresentation() {
        return this.presentation;
    }
}
