// Plain stand-in for jPCT-AE's rotation matrix (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class Matrix {
    /** Row-major 3x3 rotation; a model axis in world space is the matching column. */
    private final float[][] m = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};

    public SimpleVector getYAxis() {
        return new SimpleVector(m[0][1], m[1][1], m[2][1]);
    }

    void setIdentity() {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row][col] = row == col ? 1 : 0;
            }
        }
    }

    /**
     * Turns by angle radians around the world axis (0 = x, 1 = y, 2 = z) after the current
     * rotation.
     */
    void rotate(int axis, float angle) {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        for (int col = 0; col < 3; col++) {
            float ra = m[a][col];
            float rb = m[b][col];
            m[a][col] = cos * ra - sin * rb;
            m[b][col] = sin * ra + cos * rb;
        }
    }
}
