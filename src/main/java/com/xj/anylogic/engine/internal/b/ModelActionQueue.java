package com.xj.anylogic.engine.internal.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The queue of model actions: they run in order, on a thread of the engine's.
 */
public final class ModelActionQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(action -> {
        Thread t = new Thread(action, "model actions");
        t.setDaemon(true);
        return t;
    });

    public void enqueue(Runnable action) {
        this.executor.execute(action);
    }
}
