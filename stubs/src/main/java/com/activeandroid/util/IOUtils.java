package com.activeandroid.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for ActiveAndroid (not served by any registry): closes streams, ignoring failures.
 */
public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing left to do with a stream that cannot be closed.
        }
    }
}
