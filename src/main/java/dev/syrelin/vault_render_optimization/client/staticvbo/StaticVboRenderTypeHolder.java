package dev.syrelin.vault_render_optimization.client.staticvbo;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

/**
 * Side channel for a {@link VertexConsumer} to remember which {@link RenderType}
 * it was obtained for.
 */
public interface StaticVboRenderTypeHolder {

    /** @return the most recently recorded {@link RenderType}, or {@code null}. */
    RenderType vro$getRenderType();

    /** Stores the {@link RenderType} this consumer is currently emitting for. */
    void vro$setRenderType(RenderType type);

    /** Records {@code type} on {@code consumer} when it implements this interface. */
    static void record(VertexConsumer consumer, RenderType type) {
        // Consumers that do not implement this interface are ignored, so their render type stays
        // unrecorded and the VBO path declines them.
        if (consumer instanceof StaticVboRenderTypeHolder holder) {
            holder.vro$setRenderType(type);
        }
    }
}
