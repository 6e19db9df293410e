package com.xj.anylogic.engine;

import com.xj.anylogic.engine.presentation.Presentation;

/**
 * A model object that lives in an engine. The model extends it and supplies the shape data and
 * the notifications of Presentable.
 */
public abstract class ActiveObject implements Presentable {
    private final Engine engine;
    private final ActiveObject owner;

    /**
     * The owner is null for the top object of a model.
     */
    protected ActiveObject(Engine engine, ActiveObject owner) {
        this.engine = engine;
        this.owner = owner;
    }

    public ActiveObject getOwner() {
        return this.owner;
    }

    public Engine getEngine() {
        return this.engine;
    }

    public Experiment getExperiment() {
        return this.engine.getExperiment();
    }

    public Presentation getPresentation() {
        return this.engine.getPresentation();
    }
}
