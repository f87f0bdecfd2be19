// Plain stand-in for jPCT-AE's light: keeps its intensity and position (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class Light {
    private final World world;
    private SimpleVector intensity = new SimpleVector(0, 0, 0);
    private SimpleVector position = new SimpleVector(0, 0, 0);

    public Light(World world) {
        this.world = world;
    }

    public void setIntensity(float r, float g, float b) {
        intensity = new SimpleVector(r, g, b);
    }

    public void setPosition(SimpleVector position) {
        this.position = new SimpleVector(position.x, position.y, position.z);
    }
}
