// Stand-in for Embeddium's buffer arena segment: a section's byte offset in its region's buffer.
package me.jellysquid.mods.sodium.client.gl.arena;

public class GlBufferSegment {
    private final int offset;

    public GlBufferSegment(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }
}
