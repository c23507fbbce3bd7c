// Stand-in for Minecraft's axis-aligned bounding box.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /**
     * Keeps the corners as given; Minecraft orders each axis so min never exceeds max.
     */
    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** This box moved by the position's coordinates. */
    public AABB m_82338_(BlockPos pos) {
        return new AABB(minX + pos.m_123341_(), minY + pos.m_123342_(), minZ + pos.m_123343_(),
                maxX + pos.m_123341_(), maxY + pos.m_123342_(), maxZ + pos.m_123343_());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {minX, minY, minZ, maxX, maxY, maxZ});
    }
}
