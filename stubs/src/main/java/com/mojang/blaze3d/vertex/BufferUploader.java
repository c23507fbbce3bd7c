// Stand-in for Minecraft's buffer uploader: draws an ended buffer, recording the draw with the render state in force.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class BufferUploader {
    public static final List<Draw> DRAWS = new ArrayList<>();

    public static void m_85761_(BufferBuilder builder) {
        List<BufferBuilder.Vertex> vertices = builder.takeVertices();
        if (vertices.isEmpty()) {
            return;
        }
        String shader = RenderSystem.shader == null ? null : RenderSystem.shader.get().getName();
        DRAWS.add(new Draw(shader, RenderSystem.shaderTextures[0], RenderSystem.lighting, builder.format(), vertices));
    }

    public record Draw(String shader, ResourceLocation texture, String lighting, VertexFormat format,
                       List<BufferBuilder.Vertex> vertices) {
    }
}
