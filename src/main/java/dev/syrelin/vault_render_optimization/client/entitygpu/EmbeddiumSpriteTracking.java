package dev.syrelin.vault_render_optimization.client.entitygpu;

import dev.syrelin.vault_render_optimization.VaultRenderOptimization;

import me.jellysquid.mods.sodium.client.render.texture.SpriteUtil;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Marks sprites drawn by GPU items as active in Embeddium's animated-sprite tracking. */
final class EmbeddiumSpriteTracking {
    /**
     * Cleared for good after the first LinkageError; later calls do nothing. Not volatile, so it
     * assumes calls from one thread.
     */
    private static boolean available = true;

    private EmbeddiumSpriteTracking() {
    }

    static void markActive(TextureAtlasSprite[] sprites) {
        if (!available) {
            return;
        }
        try {
            for (TextureAtlasSprite sprite : sprites) {
                Embeddium.markActive(sprite);
            }
        } catch (LinkageError error) {
            available = false;
            VaultRenderOptimization.LOGGER.warn(
                    "Embeddium's sprite tracking is unavailable; GPU items will not mark animated textures as drawn",
                    error);
        }
    }

    /**
     * Holds the direct Embeddium reference, so a missing Embeddium surfaces as a
     * {@link LinkageError} in {@link #markActive(TextureAtlasSprite[])}.
     */
    private static final class Embeddium {
        /**
         * Kept in a nested class so the Embeddium reference resolves only on first call, not when
         * the outer class loads.
         */
        static void markActive(TextureAtlasSprite sprite) {
            SpriteUtil.markSpriteActive(sprite);
        }
    }
}
