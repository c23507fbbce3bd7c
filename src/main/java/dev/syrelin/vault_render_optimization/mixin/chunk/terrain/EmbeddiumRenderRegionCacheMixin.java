package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.RegionDrawBatchCache;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroRenderRegionCacheAccess;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSection;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives each {@link RenderRegion} an upload generation and its own
 * {@link RegionDrawBatchCache}.
 * <p>
 * Removing a chunk from the region bumps the generation and invalidates the
 * cached batches; deleting the region's resources bumps the generation and
 * drops the cache.
 */
@Pseudo
@Mixin(value = RenderRegion.class, remap = false)
public abstract class EmbeddiumRenderRegionCacheMixin implements VroRenderRegionCacheAccess {

    /**
     * Starts at 1 and only increases. Any chunk removal or resource deletion changes it, so
     * entries keyed on an older value stop matching.
     */
    @Unique
    private int vro$uploadGeneration = 1;

    /** Lazily created on first cached draw; dropped by {@code vro$deleteDrawBatches}. */
    @Unique
    private RegionDrawBatchCache vro$drawBatchCache;

    /**
     * Runs before the chunk is taken out, so the cache is invalid before the region's contents
     * change.
     */
    @Inject(method = "removeChunk", at = @At("HEAD"), require = 1)
    private void vro$onRemoveChunk(RenderSection chunk, CallbackInfo ci) {
        vro$invalidateDrawBatches();
    }

    @Inject(method = "deleteResources", at = @At("HEAD"), require = 1)
    private void vro$onDeleteResources(CommandList commandList, CallbackInfo ci) {
        vro$deleteDrawBatches();
    }

    @Override
    public RegionDrawBatchCache vro$getDrawBatchCache() {
        return this.vro$drawBatchCache;
    }

    /**
     * Not synchronized; this assumes it is called only from the render thread.
     */
    @Override
    public RegionDrawBatchCache vro$getOrCreateDrawBatchCache() {
        RegionDrawBatchCache cache = this.vro$drawBatchCache;
        if (cache == null) {
            cache = new RegionDrawBatchCache();
            this.vro$drawBatchCache = cache;
        }
        return cache;
    }

    @Override
    public int vro$getUploadGeneration() {
        return this.vro$uploadGeneration;
    }

    @Override
    public void vro$invalidateDrawBatches() {
        this.vro$uploadGeneration++;
        RegionDrawBatchCache cache = this.vro$drawBatchCache;
        if (cache != null) {
            cache.invalidateAll();
        }
    }

    @Override
    public void vro$deleteDrawBatches() {
        // The generation keeps climbing even after the cache is dropped. A cache recreated later
        // can never match a key captured before the delete.
        this.vro$uploadGeneration++; // a future recreate must key differently
        RegionDrawBatchCache cache = this.vro$drawBatchCache;
        if (cache != null) {
            cache.delete();
            this.vro$drawBatchCache = null;
        }
    }
}
