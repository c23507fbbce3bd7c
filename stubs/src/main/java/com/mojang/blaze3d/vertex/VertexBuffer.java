// Stand-in for Minecraft's GPU vertex buffer: an upload takes the ended buffer's vertices.
package com.mojang.blaze3d.vertex;

public class VertexBuffer implements AutoCloseable {
    public void m_85925_(BufferBuilder builder) {
        builder.takeVertices();
    }

    @Override
    public void close() {
    }
}
