// Plain stand-in for jPCT-AE's texture: holds its bitmap (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

import android.graphics.Bitmap;

public class Texture {
    private final Bitmap bitmap;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
