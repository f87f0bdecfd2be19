// Plain stand-in for jPCT-AE's frame buffer: keeps its size, draws nothing (jPCT-AE is not served by a registry).
package com.threed.jpct;

public class FrameBuffer {
    private final int width;
    private final int height;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Nothing is drawn, so there is nothing to clear, show or free.
     */
    public void clear(RGBColor color) {
    }

    public void display() {
    }

    public void dispose() {
    }

    public void freeMemory() {
    }
}
