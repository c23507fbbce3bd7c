// Stand-in for Minecraft's block state: its block and collision shape, counting shape queries.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    /** How often the collision shape was asked for. */
    public int collisionShapeQueries;
    private final Block block;
    private final VoxelShape collisionShape;

    public BlockState(Block block, VoxelShape collisionShape) {
        this.block = block;
        this.collisionShape = collisionShape;
    }

    public Block m_60734_() {
        return block;
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        collisionShapeQueries++;
        return collisionShape;
    }
}
