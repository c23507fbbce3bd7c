// Stand-in for Minecraft's moving piston block entity.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
    public PistonMovingBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
