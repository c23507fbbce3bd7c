// Stand-in for Vault Hunters' god altar block entity: saves its task pool (with the task's renderer and title) as NBT.
package iskallia.vault.block.base;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GodAltarTileEntity extends BlockEntity {
    /** The current task pool; none when null. */
    public CompoundTag taskPool;

    public GodAltarTileEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        if (taskPool != null) {
            tag.put("taskPool", taskPool);
        }
    }
}
