// Stand-in for Embeddium's shader-based chunk renderer base: holds the terrain vertex format.
package me.jellysquid.mods.sodium.client.render.chunk;

import me.jellysquid.mods.sodium.client.gl.attribute.GlVertexFormat;
import me.jellysquid.mods.sodium.client.gl.device.RenderDevice;
import me.jellysquid.mods.sodium.client.model.vertex.type.ChunkVertexType;

public abstract class ShaderChunkRenderer {
    protected final GlVertexFormat vertexFormat;

    public ShaderChunkRenderer(RenderDevice device, ChunkVertexType<?> vertexType) {
        this.vertexFormat = vertexType.getCustomVertexFormat();
    }
}
