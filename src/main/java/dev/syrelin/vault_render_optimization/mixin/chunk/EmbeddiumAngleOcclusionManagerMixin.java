/*
 * Brackets each Embeddium RenderSectionManager.iterateChunks call with
 * AngleSectionOcclusion.beginPass and endPass. AngleSectionOcclusion therefore receives the camera
 * position and spectator flag before the chunk walk, and a matching end call after it. remap =
 * false keeps Mixin from looking up these Embeddium names in Minecraft's mappings.
 */
package dev.syrelin.vault_render_optimization.mixin.chunk;

import dev.syrelin.vault_render_optimization.client.render.AngleSectionOcclusion;

import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.util.frustum.Frustum;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RenderSectionManager.class, remap = false)
public abstract class EmbeddiumAngleOcclusionManagerMixin {

    @Inject(method = "iterateChunks", at = @At("HEAD"), remap = false)
    private void vro$beginAngleOcclusion(Camera camera, Frustum frustum, int frame, boolean spectator, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        Vec3 pos = camera.m_90583_();
        AngleSectionOcclusion.beginPass(pos.f_82479_, pos.f_82480_, pos.f_82481_, spectator);
    }

    /**
     * A RETURN injection fires only on normal returns. If iterateChunks throws, endPass is not
     * called for that pass.
     */
    @Inject(method = "iterateChunks", at = @At("RETURN"), remap = false)
    private void vro$endAngleOcclusion(Camera camera, Frustum frustum, int frame, boolean spectator, org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
        AngleSectionOcclusion.endPass();
    }
}
