// Plain stand-in for jPCT-AE's 3D vector (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class SimpleVector {
    public float x;
    public float y;
    public float z;

    public SimpleVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Angle between this vector and the other one, in radians.
     */
    public float calcAngle(SimpleVector other) {
        double lengths = Math.sqrt(x * x + y * y + z * z) * Math.sqrt(other.x * other.x + other.y * other.y + other.z * other.z);
        if (lengths == 0) {
            return 0f;
        }
        double cos = (x * other.x + y * other.y + z * other.z) / lengths;
        return (float) Math.acos(Math.max(-1d, Math.min(1d, cos)));
    }
}
