// Stand-in for Embeddium's render section: one 16x16x16 section's region, graph node, data and uploaded geometry.
package me.jellysquid.mods.sodium.client.render.chunk;

import java.util.Arrays;
import java.util.List;

import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderBounds;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;
import me.jellysquid.mods.sodium.client.render.chunk.graph.ChunkGraphInfo;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

public class RenderSection {
    /** Counts every getGraphicsState read. */
    public static int graphicsStateReads;

    private final RenderRegion region;
    private final int chunkX, chunkY, chunkZ;
    private final ChunkGraphInfo graph;
    private final ChunkGraphicsState[] graphicsStates = new ChunkGraphicsState[BlockRenderPass.COUNT];
    private ChunkRenderData data;

    public RenderSection(RenderRegion region, int chunkX, int chunkY, int chunkZ) {
        this.region = region;
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.chunkZ = chunkZ;
        this.graph = new ChunkGraphInfo(chunkX << 4, chunkY << 4, chunkZ << 4);
        // An unbuilt section is empty: its faces see each other.
        this.setData(new ChunkRenderData(new ChunkRenderBounds(chunkX << 4, chunkY << 4, chunkZ << 4,
                (chunkX + 1) << 4, (chunkY + 1) << 4, (chunkZ + 1) << 4), -1L, List.of()));
    }

    public RenderRegion getRegion() {
        return this.region;
    }

    public int getChunkX() {
        return this.chunkX;
    }

    public int getChunkY() {
        return this.chunkY;
    }

    public int getChunkZ() {
        return this.chunkZ;
    }

    public ChunkGraphInfo getGraphInfo() {
        return this.graph;
    }

    public ChunkGraphicsState getGraphicsState(BlockRenderPass pass) {
        graphicsStateReads++;
        return this.graphicsStates[pass.ordinal()];
    }

    public ChunkGraphicsState setGraphicsState(BlockRenderPass pass, ChunkGraphicsState state) {
        ChunkGraphicsState prev = this.graphicsStates[pass.ordinal()];
        this.graphicsStates[pass.ordinal()] = state;
        return prev;
    }

    public ChunkRenderData getData() {
        return this.data;
    }

    public void setData(ChunkRenderData info) {
        this.data = info;
        this.graph.setInfo(info);
    }

    public ChunkRenderBounds getBounds() {
        return this.data.getBounds();
    }

    /**
     * Only drops the per-pass states; Embeddium's also frees their buffer segments and cancels any
     * pending rebuild.
     */
    public void delete() {
        Arrays.fill(this.graphicsStates, null);
    }
}
