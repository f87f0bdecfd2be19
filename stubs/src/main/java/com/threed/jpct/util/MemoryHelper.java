// Plain stand-in for jPCT-AE's memory helper (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct.util;

public class MemoryHelper {

    /**
     * Asks the VM to collect what the last model load left behind.
     */
    public static void compact() {
        System.gc();
    }
}
