// Plain stand-in for jPCT-AE's scene: holds the camera and objects, draws nothing (jPCT-AE is not served by a registry).
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final Camera camera = new Camera();
    private final List<Object3D> objects = new ArrayList<>();
    private RGBColor ambientLight = new RGBColor(0, 0, 0);

    public void setAmbientLight(int r, int g, int b) {
        ambientLight = new RGBColor(r, g, b);
    }

    public Camera getCamera() {
        return camera;
    }

    public void addObject(Object3D object) {
        objects.add(object);
    }

    public void removeAllObjects() {
        objects.clear();
    }

    /**
     * Nothing is drawn.
     */
    public void renderScene(FrameBuffer buffer) {
    }

    /**
     * Nothing is drawn.
     */
    public void draw(FrameBuffer buffer) {
    }
}
