package dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.core;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Buffer source that keeps one buffer per render type, so several layers fill at the same time
 * instead of each new layer drawing the previous one. {@link #m_109911_()} draws them all.
 */
public class BatchableImmediate extends MultiBufferSource.BufferSource implements AutoCloseable {
    /** Buffers are kept across flushes and reused for the same render type. */
    private final Map<RenderType, BufferBuilder> layerBuffers = new HashMap<>();
    /** Layers begun since the last flush, in the order they were first used, which is the draw order. */
    private final Set<RenderType> activeLayers = new LinkedHashSet<>();

    public BatchableImmediate() {
        // The parent's builder and empty fixed-buffer map go unused by the methods overridden
        // here.
        super(new BufferBuilder(256), Map.of());
    }

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        BufferBuilder builder = layerBuffers.computeIfAbsent(renderType, type -> new BufferBuilder(256));
        // Only the first request for a type since the last flush begins its builder; later
        // requests append to it.
        if (activeLayers.add(renderType)) {
            builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
        }
        return builder;
    }

    /** Draws every active layer and empties it. */
    @Override
    public void m_109911_() {
        Iterator<RenderType> layers = activeLayers.iterator();
        while (layers.hasNext()) {
            RenderType renderType = layers.next();
            // Drawn in first-use order, each layer from its own builder.
            renderType.m_110412_(layerBuffers.get(renderType), 0, 0, 0);
            // Removed only once drawn, so a draw that throws leaves its layer for close() to drop.
            layers.remove();
        }
    }

    public boolean hasActiveLayers() {
        return !activeLayers.isEmpty();
    }

    /** Drops every pending layer without drawing it. */
    @Override
    public void close() {
        // Only active layers hold begun builders; idle ones are left as they are, and every
        // builder stays cached for reuse.
        for (RenderType renderType : activeLayers) {
            layerBuffers.get(renderType).m_85730_();
        }
        activeLayers.clear();
    }
}
