// Stand-in for Embeddium's chunk vertex type: supplies the terrain vertex format.
package me.jellysquid.mods.sodium.client.model.vertex.type;

import me.jellysquid.mods.sodium.client.gl.attribute.GlVertexFormat;

public interface ChunkVertexType<T> {
    GlVertexFormat getCustomVertexFormat();
}
