// Stand-in for Minecraft's texture manager: one texture object per location.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, key -> new AbstractTexture() {
        });
    }
}
