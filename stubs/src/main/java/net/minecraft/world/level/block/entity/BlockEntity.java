// Stand-in for Minecraft's block entity: position, state, level and its saved NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

public class BlockEntity implements IForgeBlockEntity {
    protected final BlockPos f_58858_;
    private BlockState f_58856_;
    protected Level f_58857_;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos;
        this.f_58856_ = state;
    }

    public BlockPos getBlockPos() {
        return f_58858_;
    }

    public BlockState getBlockState() {
        return f_58856_;
    }

    public void setBlockState(BlockState state) {
        this.f_58856_ = state;
    }

    public Level m_58904_() {
        return f_58857_;
    }

    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag);
        return tag;
    }

    protected void saveAdditional(CompoundTag tag) {
    }
}
