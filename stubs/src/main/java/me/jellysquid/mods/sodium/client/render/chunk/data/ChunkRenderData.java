// Stand-in for Embeddium's built section data: bounds, face-to-face visibility bits and block entities.
package me.jellysquid.mods.sodium.client.render.chunk.data;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public class ChunkRenderData {
    private final ChunkRenderBounds bounds;
    private final long visibilityData;
    private final List<BlockEntity> blockEntities;

    /** Bit (from face ordinal * 8 + to face ordinal) set when one face can see the other. */
    public ChunkRenderData(ChunkRenderBounds bounds, long visibilityData, List<BlockEntity> blockEntities) {
        this.bounds = bounds;
        this.visibilityData = visibilityData;
        this.blockEntities = blockEntities;
    }

    public ChunkRenderBounds getBounds() {
        return this.bounds;
    }

    public long getVisibilityData() {
        return this.visibilityData;
    }

    public List<BlockEntity> getBlockEntities() {
        return this.blockEntities;
    }
}
