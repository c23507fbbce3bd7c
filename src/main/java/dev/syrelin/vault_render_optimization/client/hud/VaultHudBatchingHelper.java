package dev.syrelin.vault_render_optimization.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import dev.syrelin.vault_render_optimization.compat.immediatelyfast.VroImmediatelyFast;
import dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.batching.ItemModelBatchableImmediate;
import dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.core.BatchableImmediate;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Holder and lifecycle for per-frame Vault HUD batching state.
 *
 * <p>During a frame, text, item models, bar art and resource bars are collected
 * into shared batches and flushed together at {@link #endFrame}; item decorations
 * of batched items are deferred and replayed after the item batches.</p>
 */
public final class VaultHudBatchingHelper {

    /**
     * Atlas pixel size used to turn integer u/v/w/h into 0..1 texture coordinates.
     */
    private static final float BAR_ATLAS_WIDTH = 128.0f;
    private static final float BAR_ATLAS_HEIGHT = 256.0f;

    /**
     * Deferred item decoration draws, replayed at frame end.
     * The pooled slots are reused across frames. Only touched by the render thread.
     */
    private static final List<PendingDecoration> PENDING_DECORATIONS = new ArrayList<>(16);

    // Accumulates the frame's HUD bar art quads into a single pooled builder and
    // uploads them as one draw at frame end, in submission order
    // (see addBarArtQuad / flushBarArt).
    private static BufferBuilder barArtBuilder;
    private static ResourceLocation barArtAtlas;
    private static boolean barArtActive;

    // Untextured resource-bar quads (background then fill per bar), collected into one
    // position-color buffer and drawn once at frame end.
    private static BufferBuilder usesBarBuilder;
    private static boolean usesBarActive;

    private static BatchableImmediate textBatch;
    private static ItemModelBatchableImmediate litItemBatch;
    private static ItemModelBatchableImmediate unlitItemBatch;

    /** Shared immediate lent out for single flushes. */
    private static BatchableImmediate scratchTextImmediate;

    /** Single owner for {@link #scratchTextImmediate} — first user wins. */
    private static boolean scratchInUse;

    private static boolean active;
    // true while the item currently being rendered was routed into an item-model
    // batch; decorations of such items are deferred
    private static boolean currentItemBatched;
    // number of live slots at the front of PENDING_DECORATIONS
    private static int pendingCount;

    private VaultHudBatchingHelper() {
    }

    /** True between {@link #beginFrame} and {@link #endFrame}. */
    public static boolean isActive() {
        return active;
    }

    /**
     * Starts a batching frame when HUD batching is enabled in
     * {@link ClientOptimizationConfig} and ImmediatelyFast's HUD batching is active.
     */
    public static void beginFrame() {
        // Owner-reset also if a previous frame threw between acquire and release.
        scratchInUse = false;
        // The scratch owner flag is cleared before this check, so even a nested begin call frees a
        // scratch left held by a throwing caller.
        if (active) {
            // Re-entrant begin would wipe live state; keep the outer frame's batches intact.
            return;
        }
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultHudBatching
                || !VroImmediatelyFast.applied()
                || !VroImmediatelyFast.config.hud_batching) {
            return;
        }
        // Batching only starts on the render thread; elsewhere the frame stays inactive and
        // callers draw directly.
        if (!RenderSystem.m_69586_()) {
            return;
        }

        // The pending decorations from an earlier frame were already released in endFrame's
        // finally, so only the count needs resetting here.
        active = true;
        currentItemBatched = false;
        pendingCount = 0;
        barArtActive = false;
        barArtAtlas = null;
        usesBarActive = false;
    }

    /** Lazily allocated text-rendering buffer source. */
    public static MultiBufferSource.BufferSource textBatch() {
        if (textBatch == null) {
            textBatch = new BatchableImmediate();
        }
        return textBatch;
    }

    /** True when {@code source} is the helper's text-batching immediate. */
    public static boolean isTextBatch(MultiBufferSource.BufferSource source) {
        return source != null && source == textBatch;
    }

    /** Lazily allocated item-model buffer source, picking matching lit / unlit batch. */
    public static MultiBufferSource.BufferSource itemBatch(boolean usesBlockLight) {
        if (usesBlockLight) {
            if (litItemBatch == null) {
                litItemBatch = new ItemModelBatchableImmediate(true);
            }
            return litItemBatch;
        }
        if (unlitItemBatch == null) {
            unlitItemBatch = new ItemModelBatchableImmediate(false);
        }
        return unlitItemBatch;
    }

    /**
     * Borrows the shared scratch immediate for one flush, or wraps {@code fallback}
     * when batching is off, ImmediatelyFast is not applied, the scratch is already
     * in use or still has live layers. Always pair with {@link #finishScratchImmediate}.
     */
    public static MultiBufferSource.BufferSource acquireScratchImmediate(BufferBuilder fallback) {
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultHudBatching
                || !VroImmediatelyFast.applied()
                || !RenderSystem.m_69586_()) {
            return MultiBufferSource.m_109898_(fallback);
        }
        if (scratchTextImmediate == null) {
            scratchTextImmediate = new BatchableImmediate();
        }
        // A scratch that still holds layers from an unfinished user is not handed out again, which
        // keeps two flushes from mixing into one buffer.
        if (scratchInUse || scratchTextImmediate.hasActiveLayers()) {
            return MultiBufferSource.m_109898_(fallback);
        }
        scratchInUse = true;
        return scratchTextImmediate;
    }

    /**
     * Flushes the source and releases the scratch immediate if it was the one borrowed.
     */
    public static void finishScratchImmediate(MultiBufferSource.BufferSource source) {
        // Only the borrowed scratch clears the owner flag; a wrapped fallback source is just
        // flushed.
        if (source == scratchTextImmediate) {
            try {
                source.m_109911_();
            } finally {
                scratchInUse = false;
            }
        } else {
            source.m_109911_();
        }
    }

    /**
     * Adds one textured HUD bar-art quad to the frame batch; quads sharing an atlas
     * are drawn together in submission order at frame end. Alpha goes into the
     * vertex color.
     *
     * @param matrix not copied — consumed before returning
     */
    public static void addBarArtQuad(ResourceLocation atlas, Matrix4f matrix, float x, float y,
                                     int w, int h, int u, int v, float alpha) {
        if (barArtBuilder == null) {
            barArtBuilder = new BufferBuilder(4096);
        }
        if (!barArtActive) {
            barArtBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            barArtActive = true;
            barArtAtlas = atlas;
        } else if (barArtAtlas != atlas && !atlas.equals(barArtAtlas)) {
            // Atlas changed mid-frame — flush the pending run to keep order exact.
            flushBarArt();
            barArtBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            barArtActive = true;
            barArtAtlas = atlas;
        }
        // Alpha is clamped to 0..1 then scaled, so 0.5 gives 128 and values above 1 or below 0
        // give 255 or 0.
        int a = Math.round(Mth.m_14036_(Math.min(1.0f, alpha), 0.0f, 1.0f) * 255);
        // With u=16, w=32 this gives u0 = 16/128 = 0.125 and u1 = 48/128 = 0.375.
        float u0 = u / BAR_ATLAS_WIDTH;
        float v0 = v / BAR_ATLAS_HEIGHT;
        float u1 = (u + w) / BAR_ATLAS_WIDTH;
        float v1 = (v + h) / BAR_ATLAS_HEIGHT;
        // Vertices go bottom-left, bottom-right, top-right, top-left.
        barArtBuilder.m_85982_(matrix, x, y + h, 0).m_6122_(255, 255, 255, a).m_7421_(u0, v1).m_5752_();
        barArtBuilder.m_85982_(matrix, x + w, y + h, 0).m_6122_(255, 255, 255, a).m_7421_(u1, v1).m_5752_();
        barArtBuilder.m_85982_(matrix, x + w, y, 0).m_6122_(255, 255, 255, a).m_7421_(u1, v0).m_5752_();
        barArtBuilder.m_85982_(matrix, x, y, 0).m_6122_(255, 255, 255, a).m_7421_(u0, v0).m_5752_();
    }

    /**
     * Adds both passes of one untextured HUD resource bar — the background quad and
     * the fill quad — to the frame batch, in that order.
     */
    public static void addUsesBarQuads(Matrix4f matrix, int barX, int barY, int bgW, int bgH,
                                       int fillW, int fillH, int r, int g, int b) {
        if (usesBarBuilder == null) {
            usesBarBuilder = new BufferBuilder(2048);
        }
        if (!usesBarActive) {
            usesBarBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            usesBarActive = true;
        }
        // background pass: solid black quad
        emitColoredQuad(usesBarBuilder, matrix, barX, barY, bgW, bgH, 0, 0, 0, 255);
        // fill pass: solid color quad over it
        emitColoredQuad(usesBarBuilder, matrix, barX, barY, fillW, fillH, r, g, b, 255);
    }

    private static void emitColoredQuad(BufferBuilder builder, Matrix4f matrix, int x, int y,
                                        int w, int h, int r, int g, int b, int a) {
        // Vertices go top-left, bottom-left, bottom-right, top-right.
        builder.m_85982_(matrix, x, y, 0).m_6122_(r, g, b, a).m_5752_();
        builder.m_85982_(matrix, x, y + h, 0).m_6122_(r, g, b, a).m_5752_();
        builder.m_85982_(matrix, x + w, y + h, 0).m_6122_(r, g, b, a).m_5752_();
        builder.m_85982_(matrix, x + w, y, 0).m_6122_(r, g, b, a).m_5752_();
    }

    /** Track whether the currently rendered item went through the batch immediate. */
    public static void beginScaledItem() {
        currentItemBatched = false;
    }

    public static void markItemBatched() {
        currentItemBatched = true;
    }

    /** True when batching is active and the current item's model was batched. */
    public static boolean isCurrentItemBatched() {
        return active && currentItemBatched;
    }

    public static void endScaledItem() {
        currentItemBatched = false;
    }

    /**
     * Queues the current item's decoration draw for replay at frame end, so the
     * item-model batches commit first and the decorations run afterwards.
     *
     * @return false when batching is inactive or the current item was not batched
     *         (nothing queued)
     */
    public static boolean deferDecoration(Font font, ItemStack stack, int x, int y, String text) {
        if (!active || !currentItemBatched) {
            return false;
        }
        PendingDecoration slot;
        // Slots beyond pendingCount are reused before new ones are added, so the pool only grows
        // to the largest count seen in a frame.
        if (pendingCount < PENDING_DECORATIONS.size()) {
            slot = PENDING_DECORATIONS.get(pendingCount);
        } else {
            slot = new PendingDecoration();
            PENDING_DECORATIONS.add(slot);
        }
        slot.font = font;
        slot.stack = stack;
        slot.x = x;
        slot.y = y;
        slot.text = text;
        // Snapshots the modelview at defer time, since by frame end the stack no longer holds the
        // item's transform.
        slot.modelView.m_162210_(RenderSystem.m_157190_());
        pendingCount++;
        return true;
    }

    /**
     * Flushes the frame's batches, replays the deferred decorations and resets
     * the batch state.
     */
    public static void endFrame() {
        if (!active) {
            return;
        }
        // Cleared first so calls made during the flushes below see batching as off and draw
        // directly instead of re-queuing.
        active = false;
        currentItemBatched = false;
        try {
            // Order is bar art, item models, deferred decorations, resource bars, then text, so
            // decorations land on top of the item models.
            flushBarArt();
            // flush item-model batches still holding layers; order: unlit, then lit
            if (unlitItemBatch != null && unlitItemBatch.hasActiveLayers()) {
                unlitItemBatch.m_109911_();
            }
            if (litItemBatch != null && litItemBatch.hasActiveLayers()) {
                litItemBatch.m_109911_();
            }
            // replay the deferred decorations, each with its snapshotted modelview
            if (pendingCount > 0) {
                ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
                PoseStack modelViewStack = RenderSystem.m_157191_();
                // Pushed so each replay can overwrite the top pose without losing the caller's
                // modelview; the finally pops and re-applies it.
                modelViewStack.m_85836_();
                try {
                    for (int i = 0; i < pendingCount; i++) {
                        PendingDecoration d = PENDING_DECORATIONS.get(i);
                        modelViewStack.m_85850_().m_85861_().m_162210_(d.modelView);
                        RenderSystem.m_157182_();
                        itemRenderer.m_115174_(d.font, d.stack, d.x, d.y, d.text);
                        // References are dropped as each slot is replayed; the finally below
                        // repeats this for slots skipped by an exception.
                        d.clearRefs();
                    }
                } finally {
                    modelViewStack.m_85849_();
                    RenderSystem.m_157182_();
                }
            }
            flushUsesBars();
            if (textBatch != null && textBatch.hasActiveLayers()) {
                RenderSystem.m_69478_();
                RenderSystem.m_69453_();
                RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
                textBatch.m_109911_();
            }
        } finally {
            // buffers are reset even if a flush above throws; stale refs cleared
            for (int i = 0; i < pendingCount; i++) {
                PENDING_DECORATIONS.get(i).clearRefs();
            }
            pendingCount = 0;
            if (barArtActive && barArtBuilder != null) {
                barArtActive = false;
                if (barArtBuilder.m_85732_()) {
                    barArtBuilder.m_85730_();
                }
            }
            barArtAtlas = null;
            if (usesBarActive && usesBarBuilder != null) {
                usesBarActive = false;
                if (usesBarBuilder.m_85732_()) {
                    usesBarBuilder.m_85730_();
                }
            }
            // Batches that still hold layers here had a flush throw; they are closed so stale
            // geometry never reaches the next frame.
            if (unlitItemBatch != null && unlitItemBatch.hasActiveLayers()) {
                unlitItemBatch.close();
            }
            if (litItemBatch != null && litItemBatch.hasActiveLayers()) {
                litItemBatch.close();
            }
            if (textBatch != null && textBatch.hasActiveLayers()) {
                textBatch.close();
            }
            // restore default GUI render state
            RenderSystem.m_69478_();
            RenderSystem.m_69453_();
            RenderSystem.m_69493_();
            RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /** Upload and draw the frame's accumulated bar art quads as a single draw. */
    private static void flushBarArt() {
        if (!barArtActive || barArtBuilder == null) {
            return;
        }
        barArtActive = false;
        ResourceLocation atlas = barArtAtlas;
        barArtAtlas = null;
        // If the builder is building but has no vertices, it is left as is; the finally in
        // endFrame discards it.
        if (!barArtBuilder.m_85732_()) {
            return; // nothing emitted this frame
        }
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        RenderSystem.m_69493_();
        RenderSystem.m_157427_(GameRenderer::m_172814_);
        if (atlas != null) {
            RenderSystem.m_157456_(0, atlas);
        }
        RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
        // End must precede the upload, which draws the finished buffer with the shader and texture
        // set just above.
        barArtBuilder.m_85721_();
        BufferUploader.m_85761_(barArtBuilder);
    }

    /** Upload and draw the frame's accumulated resource-bar quads as a single draw. */
    private static void flushUsesBars() {
        if (!usesBarActive || usesBarBuilder == null) {
            return;
        }
        usesBarActive = false;
        if (!usesBarBuilder.m_85732_()) {
            return; // nothing emitted this frame
        }
        RenderSystem.m_69465_();
        RenderSystem.m_69472_();
        RenderSystem.m_69461_();
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        RenderSystem.m_157429_(1.0f, 1.0f, 1.0f, 1.0f);
        usesBarBuilder.m_85721_();
        BufferUploader.m_85761_(usesBarBuilder);
        // leave the defaults the text/item batches assume
        RenderSystem.m_69478_();
        RenderSystem.m_69493_();
        RenderSystem.m_69482_();
    }

    /** Deferred item decoration draw; slot reused across frames via the pool. */
    private static final class PendingDecoration {
        Font font;
        ItemStack stack;
        int x;
        int y;
        String text;
        /**
         * Final and reused, so the snapshot is copied into this matrix rather than the slot
         * holding the live pose.
         */
        final Matrix4f modelView = new Matrix4f();

        void clearRefs() {
            // release refs so a pooled slot never pins a stack / font across frames
            this.font = null;
            this.stack = null;
            this.text = null;
        }
    }
}
