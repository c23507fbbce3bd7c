// Stand-in for Minecraft's buffer sources: a vertex consumer per render type; the immediate one shares one buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        protected RenderType lastState;

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            BufferBuilder target = fixedBuffers.getOrDefault(renderType, builder);
            // Only types using the shared buffer draw the pending layer here; in the game, asking
            // for a type with its own buffer also draws a pending shared-buffer layer first.
            if (target == builder) {
                // The shared buffer holds one layer at a time: a new layer draws the previous one first.
                if (lastState != null && lastState != renderType) {
                    endBatch(lastState);
                }
                lastState = renderType;
            }
            if (!target.m_85732_()) {
                target.m_166779_(renderType.m_173186_(), renderType.m_110508_());
            }
            return target;
        }

        public void m_109911_() {
            if (lastState != null) {
                endBatch(lastState);
            }
            for (RenderType renderType : fixedBuffers.keySet()) {
                endBatch(renderType);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder target = fixedBuffers.getOrDefault(renderType, builder);
            if (target == builder) {
                if (lastState != renderType) {
                    return;
                }
                lastState = null;
            }
            renderType.m_110412_(target, 0, 0, 0);
        }
    }
}
