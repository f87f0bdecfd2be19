// Plain stand-in for jPCT-AE's camera: keeps position and field of view (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class Camera {
    public static final int CAMERA_MOVEOUT = 1;

    private final SimpleVector direction = new SimpleVector(0, 0, 1);
    private SimpleVector position = new SimpleVector(0, 0, 0);
    private float fov = 1.25f;
    private float minFOV = 0f;
    private float maxFOV = Float.MAX_VALUE;

    /**
     * CAMERA_MOVEOUT moves the camera back against its direction by distance.
     */
    public void moveCamera(int mode, float distance) {
        if (mode == CAMERA_MOVEOUT) {
            position = new SimpleVector(position.x - direction.x * distance,
                    position.y - direction.y * distance, position.z - direction.z * distance);
        }
    }

    public void setFOVLimits(float min, float max) {
        minFOV = min;
        maxFOV = max;
        setFOV(fov);
    }

    /**
     * The value is clamped to the FOV limits.
     */
    public void setFOV(float fov) {
        this.fov = Math.max(minFOV, Math.min(maxFOV, fov));
    }

    public float getFOV() {
        return fov;
    }
}
