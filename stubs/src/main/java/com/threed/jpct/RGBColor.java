// Plain stand-in for jPCT-AE's colour (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

public class RGBColor {
    private final int red;
    private final int green;
    private final int blue;

    public RGBColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
