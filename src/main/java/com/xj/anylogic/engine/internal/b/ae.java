package com.xj.anylogic.engine.internal.b;

import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The registry of the render buffers of one presentation. Buffers are allocated one at a time,
 * between a() and b().
 */
public final class ae {
    private final Set<SoftReference> buffers = ConcurrentHashMap.newKeySet();
    private final ReentrantLock allocation = new ReentrantLock();

    public void a(SoftReference buffer) {
        this.buffers.add(buffer);
    }

    public void b(SoftReference buffer) {
        this.buffers.remove(buffer);
    }

    public void a() {
        this.allocation.lock();
    }

    public void b() {
        this.allocation.unlock();
    }
}
