// Stand-in for Forge's block entity extension: the render bounding box and its infinite default.
package net.minecraftforge.common.extensions;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface IForgeBlockEntity {
    AABB INFINITE_EXTENT_AABB = new AABB(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    /** The collision box moved to the block entity's position, or the infinite box when it has none. */
    default AABB getRenderBoundingBox() {
        BlockEntity self = (BlockEntity) this;
        BlockState state = self.getBlockState();
        VoxelShape shape = state.m_60812_(self.m_58904_(), self.getBlockPos());
        // Forge first special-cases some blocks, like chests; this stub doesn't.
        return shape.m_83281_() ? INFINITE_EXTENT_AABB : shape.m_83215_().m_82338_(self.getBlockPos());
    }
}
