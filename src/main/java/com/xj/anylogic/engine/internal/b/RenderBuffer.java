package com.xj.anylogic.engine.internal.b;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The render buffer of a chart: render draws into the back image renderImage(), showRendered
 * makes it the front image shownImage() that paint shows. area is the component area the images
 * stand for, usedSize the part of the images in use and heldArea the component area the buffer
 * holds now (empty when stale). areaLock guards area and heldArea, imageLock the images and
 * usedSize.
 */
public final class RenderBuffer {
    public final Dimension area = new Dimension();
    public final Dimension usedSize = new Dimension();
    public final Rectangle heldArea = new Rectangle();
    public final Object areaLock = new Object();
    public final Object imageLock = new Object();
    private final ReentrantLock shown = new ReentrantLock();
    private BufferedImage back;
    private BufferedImage front;

    /**
     * This allocates both images at width x height; an OutOfMemoryError goes to the caller.
     */
    public void allocate(int width, int height, boolean unused) {
        this.release();
        this.back = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.front = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Whether the images are smaller than the area they stand for, so they are shown scaled.
     */
    public boolean isScaled() {
        return this.imageWidth() < this.area.width || this.imageHeight() < this.area.height;
    }

    public long imageWidth() {
        return this.back == null ? 0L : this.back.getWidth();
    }

    public long imageHeight() {
        return this.back == null ? 0L : this.back.getHeight();
    }

    public BufferedImage renderImage() {
        return this.back;
    }

    public BufferedImage shownImage() {
        return this.front;
    }

    /**
     * This makes the picture just rendered into renderImage() the one shownImage() shows, never
     * while a paint shows it.
     */
    public void showRendered(boolean unused) {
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
     * lockShown() and unlockShown() bracket a paint's use of shownImage().
     */
    public void lockShown() {
        this.shown.lock();
    }

    public void unlockShown() {
        this.shown.unlock();
    }

    public void release() {
        this.back = null;
        this.front = null;
    }
}
