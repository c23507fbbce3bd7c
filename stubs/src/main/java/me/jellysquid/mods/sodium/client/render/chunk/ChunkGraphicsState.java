// Stand-in for Embeddium's uploaded section geometry: vertex and index segments and one element range per facing.
package me.jellysquid.mods.sodium.client.render.chunk;

import me.jellysquid.mods.sodium.client.gl.arena.GlBufferSegment;
import me.jellysquid.mods.sodium.client.gl.util.ElementRange;
import me.jellysquid.mods.sodium.client.model.quad.properties.ModelQuadFacing;

public class ChunkGraphicsState {
    private final GlBufferSegment vertexSegment;
    private final GlBufferSegment indexSegment;
    private final ElementRange[] parts;

    /** parts is indexed by {@link ModelQuadFacing} ordinal; null entries have no geometry. */
    public ChunkGraphicsState(GlBufferSegment vertexSegment, GlBufferSegment indexSegment, ElementRange[] parts) {
        this.vertexSegment = vertexSegment;
        this.indexSegment = indexSegment;
        this.parts = parts;
    }

    public GlBufferSegment getVertexSegment() {
        return this.vertexSegment;
    }

    public GlBufferSegment getIndexSegment() {
        return this.indexSegment;
    }

    public ElementRange getModelPart(ModelQuadFacing facing) {
        return this.parts[facing.ordinal()];
    }
}
