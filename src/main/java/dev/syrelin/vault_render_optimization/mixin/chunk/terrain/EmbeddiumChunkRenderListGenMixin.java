package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroChunkRenderListAccess;

import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps each {@link ChunkRenderList} with a generation that is bumped on
 * every {@code clear()}.
 * <p>
 * The draw-batch cache keys entries by list identity plus this generation, so
 * a list instance that was cleared and refilled is not mistaken for the fill
 * a cached entry was built from.
 */
@Pseudo
@Mixin(value = ChunkRenderList.class, remap = false)
public abstract class EmbeddiumChunkRenderListGenMixin implements VroChunkRenderListAccess {

    /**
     * Starts at 1 and only ever increases, so a list's generation changes on every clear(), even
     * when the same instance is refilled with the same sections.
     */
    @Unique
    private int vro$generation = 1;

    /**
     * Runs at HEAD, so the generation is already new while clear() empties the list; any read
     * during or after the clear sees the bumped value.
     */
    @Inject(method = "clear", at = @At("HEAD"), require = 1)
    private void vro$bumpListGeneration(CallbackInfo ci) {
        this.vro$generation++;
    }

    @Override
    public int vro$getGeneration() {
        return this.vro$generation;
    }
}
