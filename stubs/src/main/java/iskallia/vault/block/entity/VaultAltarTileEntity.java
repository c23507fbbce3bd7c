// Stand-in for Vault Hunters' vault altar block entity: the items given towards its recipe.
package iskallia.vault.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class VaultAltarTileEntity extends BlockEntity {
    public int given;
    public int required;

    public VaultAltarTileEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
