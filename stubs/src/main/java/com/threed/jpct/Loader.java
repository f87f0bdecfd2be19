// Plain stand-in for jPCT-AE's model loader: reads an OBJ file's vertices (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Loader {

    /**
     * Reads the "v x y z" lines, scaled, into one object; both streams are closed. The materials
     * are not read, as nothing is drawn. A file without vertices throws.
     */
    public static Object3D[] loadOBJ(InputStream objStream, InputStream mtlStream, float scale) {
        float[] vertices = new float[0];
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(objStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    if (parts.length < 4) {
                        throw new RuntimeException("Bad vertex line in OBJ file: " + line);
                    }
                    if (count + 3 > vertices.length) {
                        vertices = Arrays.copyOf(vertices, Math.max(48, vertices.length * 2));
                    }
                    for (int i = 1; i <= 3; i++) {
                        vertices[count++] = Float.parseFloat(parts[i]) * scale;
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read OBJ file", e);
        } finally {
            try {
                if (mtlStream != null) {
                    mtlStream.close();
                }
            } catch (IOException ignored) {
                // the material file is not used
            }
        }
        if (count == 0) {
            throw new RuntimeException("No vertices in OBJ file");
        }
        return new Object3D[] {new Object3D(Arrays.copyOf(vertices, count))};
    }

    /**
     * Nothing is cached between loads.
     */
    public static void clearCache() {
    }
}
