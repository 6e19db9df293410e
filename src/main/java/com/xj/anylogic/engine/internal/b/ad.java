package com.xj.anylogic.engine.internal.b;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The render buffer of a chart: render draws into the back image g(), a(boolean) makes it the
 * front image f() that paint shows. a is the component area the images stand for, b the part of
 * the images in use and c the component area the buffer holds now (empty when stale). d guards a
 * and c, e the images and b.
 */
public final class ad {
    public final Dimension a = new Dimension();
    public final Dimension b = new Dimension();
    public final Rectangle c = new Rectangle();
    public final Object d = new Object();
    public final Object e = new Object();
    private final ReentrantLock shown = new ReentrantLock();
    private BufferedImage back;
    private BufferedImage front;

    /**
     * This allocates both images at width x height; an OutOfMemoryError goes to the caller.
     */
    public void a(int width, int height, boolean unused) {
        this.h();
        this.back = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.front = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Whether the images are smaller than the area they stand for, so they are shown scaled.
     */
    public boolean c() {
        return this.d() < this.a.width || this.e() < this.a.height;
    }

    public long d() {
        return this.back == null ? 0L : this.back.getWidth();
    }

    public long e() {
        return this.back == null ? 0L : this.back.getHeight();
    }

    public BufferedImage g() {
        return this.back;
    }

    public BufferedImage f() {
        return this.front;
    }

    /**
     * This makes the picture just rendered into g() the one f() shows, never while a paint shows
     * f().
     */
    public void a(boolean unused) {
        this.shown.lock();
        try {
            BufferedImage rendered = this.back;
            this.back = this.front;
            this.front = rendered;
        } finally {
            this.shown.unlock();
        }
    }

    /**
     * a() and b() bracket a paint's use of f().
     */
    public void a() {
        this.shown.lock();
    }

    public void b() {
        this.shown.unlock();
    }

    public void h() {
        this.back = null;
        this.front = null;
    }
}
