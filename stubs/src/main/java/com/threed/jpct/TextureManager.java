// Plain stand-in for jPCT-AE's texture registry: textures by name (jPCT-AE is not served by a registry; nothing is drawn).
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
    private static final TextureManager INSTANCE = new TextureManager();

    private final Map<String, Texture> textures = new HashMap<>();

    private TextureManager() {
    }

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addTexture(String name, Texture texture) {
        textures.put(name, texture);
    }

    public synchronized void flush() {
        textures.clear();
    }

    /**
     * Textures are never uploaded anywhere, so there is nothing to compress.
     */
    public void compress() {
    }
}
