// Stand-in for Minecraft's vertex format: a layout's size in bytes per vertex.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.vertexSize = vertexSize;
    }

    public int m_86020_() {
        return vertexSize;
    }

    public enum Mode {
        QUADS
    }
}
