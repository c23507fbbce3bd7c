// Stand-in for Minecraft's GPU vertex buffer: keeps the uploaded vertices until closed.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexBuffer implements AutoCloseable {
    public List<BufferBuilder.Vertex> vertices = List.of();
    public boolean closed;

    public void m_85925_(BufferBuilder builder) {
        vertices = builder.takeVertices();
    }

    @Override
    public void close() {
        closed = true;
        vertices = List.of();
    }
}
