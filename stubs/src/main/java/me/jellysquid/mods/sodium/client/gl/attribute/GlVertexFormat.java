// Stand-in for Embeddium's GL vertex format: the vertex stride in bytes.
package me.jellysquid.mods.sodium.client.gl.attribute;

public class GlVertexFormat {
    private final int stride;

    public GlVertexFormat(int stride) {
        this.stride = stride;
    }

    public int getStride() {
        return this.stride;
    }
}
