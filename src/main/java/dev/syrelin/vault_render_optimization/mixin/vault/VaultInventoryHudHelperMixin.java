/*
 * Routes Vault's scaled GUI item drawing into a shared batch instead of drawing and flushing each
 * item on its own. renderScaledGuiItem is bracketed by beginScaledItem at HEAD and endScaledItem
 * at RETURN. Inside that call, redirects drop the per-item texture filter and lighting set-up,
 * send the item model into a batch buffer, skip the immediate endBatch flush for batched items,
 * and hand decorations to the helper. Each item redirect falls back to the original call unless
 * batching is active and the item is neither grayscale nor below 0.999 alpha. While batching is
 * active, renderUsesBar is replaced by quads added to the helper.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.syrelin.vault_render_optimization.client.hud.VaultHudBatchingHelper;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "iskallia.vault.client.render.hud.InventoryHudHelper", remap = false)
public abstract class VaultInventoryHudHelperMixin {

    /**
     * Full descriptor shared by the hooks below. Because every hook uses require = 0, an injection
     * that finds no match does not raise an error.
     */
    private static final String RENDER_SCALED_GUI_ITEM =
            "renderScaledGuiItem(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemStack;IIZFLjava/lang/String;ZF)V";

    /**
     * Opens the helper's per-item scope. The RETURN hook below closes it, and the markItemBatched
     * and isCurrentItemBatched calls made in between belong to this scope.
     */
    @Inject(method = RENDER_SCALED_GUI_ITEM, at = @At("HEAD"), require = 0)
    private static void vro$beginScaledItem(PoseStack poseStack, ItemStack stack, int x, int y,
                                            boolean drawDecorations, float alpha, String countOverride,
                                            boolean grayscale, float grayscaleBrightness,
                                            CallbackInfo ci) {
        VaultHudBatchingHelper.beginScaledItem();
    }

    @Inject(method = RENDER_SCALED_GUI_ITEM, at = @At("RETURN"), require = 0)
    private static void vro$endScaledItem(PoseStack poseStack, ItemStack stack, int x, int y,
                                          boolean drawDecorations, float alpha, String countOverride,
                                          boolean grayscale, float grayscaleBrightness,
                                          CallbackInfo ci) {
        VaultHudBatchingHelper.endScaledItem();
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/texture/AbstractTexture;setFilter(ZZ)V",
            remap = true), require = 0)
    private static void vro$skipPerItemAtlasFilter(AbstractTexture texture, boolean blur, boolean mipmap,
                                                   PoseStack poseStack, ItemStack stack, int x, int y,
                                                   boolean drawDecorations, float alpha, String countOverride,
                                                   boolean grayscale, float grayscaleBrightness) {
        // Skips the filter call under the same condition vro$batchScaledGuiItem uses to batch, so
        // only items that take the batched path lose the per-item set-up. A grayscale item, or one
        // at 0.5 alpha, still sets the filter and draws directly.
        if (VaultHudBatchingHelper.isActive() && !grayscale && alpha >= 0.999F) {
            return;
        }

        // The fallback performs the original setFilter call with the original arguments.
        texture.m_117960_(blur, mipmap);
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/Lighting;setupForFlatItems()V", remap = true),
            require = 0)
    private static void vro$skipPerItemFlatLighting(PoseStack poseStack, ItemStack stack, int x, int y,
                                                    boolean drawDecorations, float alpha, String countOverride,
                                                    boolean grayscale, float grayscaleBrightness) {
        // Same condition as the filter redirect. All these skip conditions must stay in step with
        // vro$batchScaledGuiItem, or a directly drawn item would miss its lighting set-up.
        if (VaultHudBatchingHelper.isActive() && !grayscale && alpha >= 0.999F) {
            return;
        }

        Lighting.m_84930_();
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/platform/Lighting;setupFor3DItems()V", remap = true),
            require = 0)
    private static void vro$skipPerItem3DLighting(PoseStack poseStack, ItemStack stack, int x, int y,
                                                  boolean drawDecorations, float alpha, String countOverride,
                                                  boolean grayscale, float grayscaleBrightness) {
        // Flat and 3D lighting set-ups are skipped together, so a batched item gets neither.
        if (VaultHudBatchingHelper.isActive() && !grayscale && alpha >= 0.999F) {
            return;
        }

        Lighting.m_84931_();
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;render(" +
                    "Lnet/minecraft/world/item/ItemStack;" +
                    "Lnet/minecraft/client/renderer/block/model/ItemTransforms$TransformType;" +
                    "ZLcom/mojang/blaze3d/vertex/PoseStack;" +
                    "Lnet/minecraft/client/renderer/MultiBufferSource;" +
                    "II" +
                    "Lnet/minecraft/client/resources/model/BakedModel;" +
                    ")V", remap = true),
            require = 0)
    private static void vro$batchScaledGuiItem(ItemRenderer itemRenderer, ItemStack renderStack,
                                               ItemTransforms.TransformType transformType, boolean leftHand,
                                               PoseStack matrices,
                                               MultiBufferSource bufferSource,
                                               int combinedLight, int combinedOverlay, BakedModel model,
                                               PoseStack poseStack, ItemStack stack, int x, int y,
                                               boolean drawDecorations, float alpha, String countOverride,
                                               boolean grayscale, float grayscaleBrightness) {
        // Direct path, taken when batching is inactive, the item is grayscale, or alpha is below
        // 0.999. It draws into the caller's buffer source exactly as the original call would.
        if (!VaultHudBatchingHelper.isActive() || grayscale || alpha < 0.999F) {
            itemRenderer.m_115143_(renderStack, transformType, leftHand, matrices, bufferSource, combinedLight,
                    combinedOverlay, model);
            return;
        }

        // The batch is drawn later, so fold the current model-view matrix into the
        // pose now to keep the item at the position it would have been drawn at.
        matrices.m_85850_().m_85861_().m_162210_(RenderSystem.m_157190_());
        // The batch buffer is chosen from a property of the baked model, so models that differ in
        // it land in different batches.
        MultiBufferSource target = VaultHudBatchingHelper.itemBatch(model.m_7547_());
        itemRenderer.m_115143_(renderStack, transformType, leftHand, matrices, target, combinedLight, combinedOverlay, model);
        // Recording the item as batched is what makes vro$skipBatchedEndBatch drop the flush that
        // follows in the same call.
        VaultHudBatchingHelper.markItemBatched();
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;endBatch()V", remap = true),
            require = 0)
    private static void vro$skipBatchedEndBatch(MultiBufferSource.BufferSource bufferSource) {
        // Only the flush is skipped. An item drawn on the direct path still flushes at once, so
        // its geometry is not left pending in the caller's buffer source.
        if (VaultHudBatchingHelper.isCurrentItemBatched()) {
            return;
        }

        bufferSource.m_109911_();
    }

    @Redirect(method = RENDER_SCALED_GUI_ITEM, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;renderGuiItemDecorations(" +
                    "Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;" +
                    "IILjava/lang/String;)V", remap = true),
            require = 0)
    private static void vro$deferBatchedDecorations(ItemRenderer itemRenderer, Font font, ItemStack stack,
                                                    int x, int y, String text) {
        // If deferDecoration returns true, the helper has taken the decoration to draw later. If
        // it returns false, the decoration is drawn now with the original call.
        if (VaultHudBatchingHelper.deferDecoration(font, stack, x, y, text)) {
            return;
        }

        itemRenderer.m_115174_(font, stack, x, y, text);
    }

    @Inject(method = "renderUsesBar(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemStack;IIF)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$batchUsesBar(PoseStack poseStack, ItemStack stack, int x, int y, float scale,
                                         CallbackInfo ci) {
        // When batching is not active, the original uses bar runs unchanged.
        if (!VaultHudBatchingHelper.isActive()) {
            return;
        }

        // The call is cancelled before the range check, so while batching, even a stack that gets
        // no bar skips the original body.
        ci.cancel();
        int barWidth = stack.m_150948_();
        // No bar is added unless the first value is strictly above zero and strictly below the
        // second.
        if (stack.m_41773_() <= 0 || stack.m_41773_() >= stack.m_41776_()) {
            return;
        }

        int barColor = stack.m_150949_();
        // Positions and sizes are scaled and then truncated toward zero. With x 10, y 20 and scale
        // 1.0 this gives a 13x2 background at (12, 33) and a fill 1 pixel high. Scale 0.5 gives a
        // 6x1 background.
        int barX = (int) (x + 2.0F * scale);
        int barY = (int) (y + 13.0F * scale);
        int bgW = (int) (13.0F * scale);
        int bgH = (int) (2.0F * scale);
        int fillW = (int) (barWidth * scale);
        int fillH = (int) (1.0F * scale);

        // The current pose matrix is passed so the helper can place the quads. The colour is split
        // into 8-bit red, green and blue; for example, 0xFF8000 gives 255, 128, 0.
        VaultHudBatchingHelper.addUsesBarQuads(
                poseStack.m_85850_().m_85861_(), barX, barY, bgW, bgH, fillW, fillH,
                (barColor >> 16) & 0xFF,
                (barColor >> 8) & 0xFF,
                barColor & 0xFF);
    }
}
