/*
 * The two redirects act as a pair inside drawStringWithBorder. Whatever source the first returns
 * is the one the method later ends, and the second redirect decides how to end it. The shared text
 * batch is recognised by the helper and left open, so its text is drawn when the batching helper
 * flushes it. A scratch source is finished straight away.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.syrelin.vault_render_optimization.client.hud.VaultHudBatchingHelper;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Pseudo-mixin: routes the immediate {@link MultiBufferSource.BufferSource} of {@code drawStringWithBorder}
 * through the shared HUD text batch while batching is active, and through a scratch buffer otherwise.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.client.gui.helper.FontHelper", remap = false)
public abstract class VaultFontHelperMixin {

    /**
     * Holds the full descriptor of the target method; both redirects share it so they always apply
     * to the same overload.
     */
    private static final String DRAW_WITH_BORDER =
            "drawStringWithBorder(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/network/chat/Component;FFII)F";

    @Redirect(
            method = DRAW_WITH_BORDER,
            at =
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/renderer/MultiBufferSource;immediate(Lcom/mojang/blaze3d/vertex/BufferBuilder;)Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;",
                            remap = true),
            require = 0)
    private static MultiBufferSource.BufferSource vro$reuseBatchedTextBuffer(BufferBuilder builder) {
        // Batching is checked on each call, so strings drawn while batching is off take the
        // scratch path instead.
        if (VaultHudBatchingHelper.isActive()) {
            return VaultHudBatchingHelper.textBatch();
        }
        return VaultHudBatchingHelper.acquireScratchImmediate(builder);
    }

    @Redirect(
            method = DRAW_WITH_BORDER,
            at =
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;endBatch()V",
                            remap = true),
            require = 0)
    private static void vro$skipOrFinishBatchedEndBatch(MultiBufferSource.BufferSource bufferSource) {
        // Ending the shared batch here would draw the queued HUD content early, so this call is
        // dropped.
        if (VaultHudBatchingHelper.isTextBatch(bufferSource)) {
            return;
        }
        VaultHudBatchingHelper.finishScratchImmediate(bufferSource);
    }
}
