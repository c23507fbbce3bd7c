// Stand-in for Embeddium's sprite utility: marks animated sprites as drawn this frame.
package me.jellysquid.mods.sodium.client.render.texture;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SpriteUtil {
    public static final List<TextureAtlasSprite> MARKED = new ArrayList<>();

    public static void markSpriteActive(TextureAtlasSprite sprite) {
        MARKED.add(sprite);
    }
}
