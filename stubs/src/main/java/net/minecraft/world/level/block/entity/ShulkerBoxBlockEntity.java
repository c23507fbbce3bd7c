// Stand-in for Minecraft's shulker box block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
