// Stand-in for Minecraft's render types: a layer with its vertex format, mode and render state, drawn from a buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = textured("solid", DefaultVertexFormat.f_85812_, TextureAtlas.LOCATION_BLOCKS);
    private static final RenderType TRANSLUCENT =
            textured("translucent", DefaultVertexFormat.f_85817_, TextureAtlas.LOCATION_BLOCKS);
    private static final Map<ResourceLocation, RenderType> TEXT = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, Runnable setupState,
                      Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    private static RenderType textured(String name, VertexFormat format, ResourceLocation texture) {
        ShaderInstance shader = new ShaderInstance("rendertype_" + name);
        // Setup only sets the shader and texture, and clear does nothing, while the game's layers
        // also set and restore blending, lightmap and other state.
        return new RenderType(name, format, VertexFormat.Mode.QUADS, () -> {
            RenderSystem.m_157427_(() -> shader);
            RenderSystem.m_157456_(0, texture);
        }, () -> {
        });
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType text(ResourceLocation fontTexture) {
        return TEXT.computeIfAbsent(fontTexture, texture -> textured("text", DefaultVertexFormat.f_85818_, texture));
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** Ends the buffer and draws it with this layer's state set up. */
    public void m_110412_(BufferBuilder builder, int cameraX, int cameraY, int cameraZ) {
        if (!builder.m_85732_()) {
            return;
        }
        // The camera arguments are ignored here, while the game uses them as the quad sort origin
        // for sorted layers such as translucent.
        builder.m_85721_();
        m_110185_();
        BufferUploader.m_85761_(builder);
        m_110188_();
    }
}
