package com.xj.anylogic.engine.internal.b;

import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The registry of the render buffers of one presentation. Buffers are allocated one at a time,
 * between lockAllocation() and unlockAllocation().
 */
public final class RenderBufferRegistry {
    private final Set<SoftReference> buffers = ConcurrentHashMap.newKeySet();
    private final ReentrantLock allocation = new ReentrantLock();

    public void register(SoftReference buffer) {
        this.buffers.add(buffer);
    }

    public void unregister(SoftReference buffer) {
        this.buffers.remove(buffer);
    }

    public void lockAllocation() {
        this.allocation.lock();
    }

    public void unlockAllocation() {
        this.allocation.unlock();
    }
}
