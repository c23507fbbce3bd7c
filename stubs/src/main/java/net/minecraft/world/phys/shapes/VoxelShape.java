// Stand-in for Minecraft's voxel shape, reduced to one box (none when empty).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB bounds;

    /** A null box makes the empty shape. */
    public VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean m_83281_() {
        return bounds == null;
    }

    public AABB m_83215_() {
        if (bounds == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return bounds;
    }
}
