// Stand-in for Embeddium's section graph node: visibility bits and the faces a traversal may leave by.
package me.jellysquid.mods.sodium.client.render.chunk.graph;

import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;

import net.minecraft.core.Direction;

public class ChunkGraphInfo {
    private final int originX, originY, originZ;
    private long visibilityData;
    /** Bit per direction ordinal: set when a traversal may not leave by that face. */
    private short cullingState;

    public ChunkGraphInfo(int originX, int originY, int originZ) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
    }

    public int getOriginX() {
        return this.originX;
    }

    public int getOriginY() {
        return this.originY;
    }

    public int getOriginZ() {
        return this.originZ;
    }

    public void setInfo(ChunkRenderData info) {
        this.visibilityData = info.getVisibilityData();
    }

    /** Entered by face {@code flow}: faces it cannot see are culled, plus the {@code parent} bits. */
    public void updateCullingState(Direction flow, short parent) {
        long data = this.visibilityData;
        int state = parent;
        for (int to = 0; to < 6; to++) {
            if ((data & (1L << (flow.ordinal() << 3 | to))) == 0) {
                state |= 1 << to;
            }
        }
        this.cullingState = (short) state;
    }

    public void resetCullingState() {
        this.cullingState = 0;
    }

    public short getCullingState() {
        return this.cullingState;
    }

    public boolean canCull(Direction dir) {
        return (this.cullingState & (1 << dir.ordinal())) != 0;
    }
}
