/*
 * Hooks the start of three RenderSection methods so that setting a section's graphics state,
 * setting its render data, or deleting it makes the owning region's terrain draw-batch cache drop
 * its entries. Each hook passes the shadowed region field to
 * RegionDrawBatchCache.invalidateRegion. Because every hook runs at HEAD, invalidation happens
 * before the section's own method body changes anything.
 */
package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.RegionDrawBatchCache;

import me.jellysquid.mods.sodium.client.render.chunk.ChunkGraphicsState;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSection;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Invalidates the owning region's cached terrain draw batches whenever a
 * {@link RenderSection}'s graphics state or render data is set, or the
 * section is deleted.
 */
@Pseudo
@Mixin(value = RenderSection.class, remap = false)
public abstract class EmbeddiumRenderSectionInvalidateMixin {

    @Shadow
    @Final
    private RenderRegion region;

    /**
     * setGraphicsState returns a ChunkGraphicsState, so this hook takes a CallbackInfoReturnable;
     * it neither reads nor sets that value and never cancels the call.
     */
    @Inject(method = "setGraphicsState", at = @At("HEAD"), require = 1)
    private void vro$onSetGraphicsState(BlockRenderPass pass, ChunkGraphicsState state, CallbackInfoReturnable<ChunkGraphicsState> cir) {
        RegionDrawBatchCache.invalidateRegion(this.region);
    }

    @Inject(method = "setData", at = @At("HEAD"), require = 1)
    private void vro$onSetData(ChunkRenderData info, CallbackInfo ci) {
        // Render data is replaced wholesale here, so the region is invalidated on every call, even
        // if the new data matches the old.
        RegionDrawBatchCache.invalidateRegion(this.region);
    }

    /**
     * Deletion invalidates as well, so the section's removal is reported to its region's cache
     * before the section's resources go away.
     */
    @Inject(method = "delete", at = @At("HEAD"), require = 1)
    private void vro$onDelete(CallbackInfo ci) {
        RegionDrawBatchCache.invalidateRegion(this.region);
    }
}
