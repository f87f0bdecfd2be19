// Plain stand-in for jPCT-AE's 3D object: keeps its vertices and transforms (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class Object3D {
    private final float[] vertices;
    private final Matrix rotation = new Matrix();
    private SimpleVector translation = new SimpleVector(0, 0, 0);
    private SimpleVector origin = new SimpleVector(0, 0, 0);
    private SimpleVector rotationPivot = new SimpleVector(0, 0, 0);

    Object3D(float[] vertices) {
        this.vertices = vertices;
    }

    /**
     * Joins the vertices of all parts into one new object.
     */
    public static Object3D mergeAll(Object3D[] objects) {
        int count = 0;
        for (Object3D object : objects) {
            count += object.vertices.length;
        }
        float[] merged = new float[count];
        int offset = 0;
        for (Object3D object : objects) {
            System.arraycopy(object.vertices, 0, merged, offset, object.vertices.length);
            offset += object.vertices.length;
        }
        return new Object3D(merged);
    }

    /**
     * Nothing is drawn, so there is nothing to prepare.
     */
    public void build() {
    }

    /**
     * Nothing is drawn, so there is no drawing data to drop.
     */
    public void strip() {
    }

    public void clearTranslation() {
        translation = new SimpleVector(0, 0, 0);
    }

    public void clearRotation() {
        rotation.setIdentity();
    }

    public void rotateX(float angle) {
        rotation.rotate(0, angle);
    }

    public void rotateY(float angle) {
        rotation.rotate(1, angle);
    }

    public void rotateZ(float angle) {
        rotation.rotate(2, angle);
    }

    public void translate(float x, float y, float z) {
        translation = new SimpleVector(translation.x + x, translation.y + y, translation.z + z);
    }

    public void setOrigin(SimpleVector origin) {
        this.origin = new SimpleVector(origin.x, origin.y, origin.z);
    }

    public void setRotationPivot(SimpleVector pivot) {
        this.rotationPivot = new SimpleVector(pivot.x, pivot.y, pivot.z);
    }

    /**
     * Returns a copy; changing it does not move the pivot.
     */
    public SimpleVector getRotationPivot() {
        return new SimpleVector(rotationPivot.x, rotationPivot.y, rotationPivot.z);
    }

    public Matrix getRotationMatrix() {
        return rotation;
    }
}
