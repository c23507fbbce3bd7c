/*
 * Queues HudBarArt.blit calls through VaultHudBatchingHelper.addBarArtQuad with the atlas, the
 * current pose matrix, position, size, texture offsets and alpha. When batching is off, the
 * original blit runs untouched.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syrelin.vault_render_optimization.client.hud.VaultHudBatchingHelper;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo-mixin: while HUD batching is active, {@code HudBarArt.blit} quads are added to the batch instead of drawn.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.client.render.hud.modern.HudBarArt", remap = false)
public abstract class VaultHudBarArtMixin {

    @Shadow
    private static ResourceLocation ATLAS;

    @Shadow
    private static void ensureBuilt() {
        // This body never runs, because the shadow links to the target's own ensureBuilt.
        throw new AssertionError();
    }

    @Inject(method = "blit(Lcom/mojang/blaze3d/vertex/PoseStack;FFIIIIF)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$batchBarArtBlit(
            PoseStack poseStack,
            float x,
            float y,
            int w,
            int h,
            int u,
            int v,
            float alpha,
            CallbackInfo ci) {
        if (!VaultHudBatchingHelper.isActive()) return;
        // The blit is cancelled before the alpha check, so a nearly transparent one is dropped
        // rather than drawn the original way.
        ci.cancel();
        if (alpha <= 0.003f) return;
        // Runs before ATLAS is read and passed on with the quad.
        ensureBuilt();
        VaultHudBatchingHelper.addBarArtQuad(
                ATLAS, poseStack.m_85850_().m_85861_(), x, y, w, h, u, v, alpha);
    }
}
