/*
 * Brackets renderPlay with the batching helper. beginFrame runs at entry, endFrame runs just
 * before the HudPixelShards.draw call, and endFrame runs again at each return. When the shard call
 * is reached, endFrame therefore runs twice in one renderPlay.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.syrelin.vault_render_optimization.client.hud.VaultHudBatchingHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo-mixin on Vault Hunters HudEntries: opens HUD batching at the start of {@code renderPlay} and
 * flushes it before the pixel shards are drawn and on return.
 * All injectors are optional so missing classes or methods do not break startup.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.client.hud.HudEntries", remap = false)
public abstract class VaultHudEntriesBatchingMixin {

    @Inject(
            method = "renderPlay",
            at = @At("HEAD"),
            require = 0)
    private static void vro$beginVaultHudBatching(
            PoseStack poseStack,
            float partialTicks,
            int width,
            int height,
            boolean inVault,
            CallbackInfo ci) {
        // Each injector is static because renderPlay is static; beginFrame opens the batching that
        // the bar art and border-text hooks check.
        VaultHudBatchingHelper.beginFrame();
    }

    /**
     * An INVOKE injection runs right before the named call, so queued HUD content is drawn before
     * the shards and keeps that order on screen.
     */
    @Inject(
            method = "renderPlay",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Liskallia/vault/client/render/hud/modern/HudPixelShards;draw(Lcom/mojang/blaze3d/vertex/PoseStack;F)V"),
            require = 0)
    private static void vro$flushBeforePixelShards(
            PoseStack poseStack,
            float partialTicks,
            int width,
            int height,
            boolean inVault,
            CallbackInfo ci) {
        VaultHudBatchingHelper.endFrame();
    }

    /**
     * RETURN covers every return point of renderPlay, including paths that never reach the shard
     * call.
     */
    @Inject(
            method = "renderPlay",
            at = @At("RETURN"),
            require = 0)
    private static void vro$endVaultHudBatching(
            PoseStack poseStack,
            float partialTicks,
            int width,
            int height,
            boolean inVault,
            CallbackInfo ci) {
        VaultHudBatchingHelper.endFrame();
    }
}
