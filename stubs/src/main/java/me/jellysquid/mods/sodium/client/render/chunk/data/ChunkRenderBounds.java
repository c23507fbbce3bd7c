// Stand-in for Embeddium's section geometry bounds.
package me.jellysquid.mods.sodium.client.render.chunk.data;

public class ChunkRenderBounds {
    public final float x1, y1, z1;
    public final float x2, y2, z2;

    public ChunkRenderBounds(float x1, float y1, float z1, float x2, float y2, float z2) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }
}
