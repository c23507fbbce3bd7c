/*
 * Applies the same AngleSectionOcclusion.maskVisibility redirect as EmbeddiumChunkGraphInfoMixin,
 * but to the updateCullingState(int, short) overload. Each GETFIELD of visibilityData in that
 * method yields the masked bits for this section's origin, while the stored field stays unchanged.
 */
package dev.syrelin.vault_render_optimization.mixin.chunk;

import dev.syrelin.vault_render_optimization.client.render.AngleSectionOcclusion;

import me.jellysquid.mods.sodium.client.render.chunk.graph.ChunkGraphInfo;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ChunkGraphInfo.class, remap = false)
public abstract class EmbeddiumChunkGraphInfoOrdinalMixin {
    @Shadow
    private long visibilityData;

    @Shadow
    public abstract int getOriginX();

    @Shadow
    public abstract int getOriginY();

    @Shadow
    public abstract int getOriginZ();

    @Redirect(
            method = "updateCullingState(IS)V",
            at = @At(value = "FIELD", target = "Lme/jellysquid/mods/sodium/client/render/chunk/graph/ChunkGraphInfo;visibilityData:J", opcode = Opcodes.GETFIELD),
            remap = false
    )
    private long vro$applyAngleVisibilityMaskOrdinal(ChunkGraphInfo instance) {
        return AngleSectionOcclusion.maskVisibility(this.visibilityData, this.getOriginX(), this.getOriginY(), this.getOriginZ());
    }
}
