/*
 * Replaces the render bounding box lookup of every block entity with one that keeps the last
 * result in three added fields. The result is keyed on the exact block state and level objects.
 * Whenever the global switch or this option is off, or the entity is a shulker box or moving
 * piston, the bounds are rebuilt on each call and the cache is left untouched. Both paths share
 * one static builder, so cached and uncached results are computed the same way.
 */
package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Caches {@link BlockEntity#getRenderBoundingBox()} for every block entity.
 *
 * The bounds are computed the same way as Forge's {@link IForgeBlockEntity} default and are
 * recomputed only when the block state or level changes. Shulker boxes and moving pistons are
 * never cached, and with the option off every call computes the bounds afresh.
 */
@Mixin(BlockEntity.class)
public abstract class BlockEntityRenderBoundsCacheMixin implements IForgeBlockEntity {
    @Shadow
    @Final
    protected BlockPos f_58858_;

    @Shadow
    private BlockState f_58856_;

    @Shadow
    protected Level f_58857_;

    /**
     * The cached box, together with the state and level it was computed for; all three are written
     * together.
     */
    @Unique
    private AABB vro$cachedRenderBounds;

    @Unique
    private BlockState vro$cachedBoundsState;

    @Unique
    private Level vro$cachedBoundsLevel;

    @Override
    public AABB getRenderBoundingBox() {
        BlockEntity self = (BlockEntity) (Object) this;
        BlockState state = this.f_58856_;
        Level lvl = this.f_58857_;

        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.blockEntityRenderBoundsCache
                || self instanceof ShulkerBoxBlockEntity
                || self instanceof PistonMovingBlockEntity) {
            return vro$computeForgeDefaultRenderBounds(state, lvl, this.f_58858_);
        }

        AABB cached = this.vro$cachedRenderBounds;
        // Identity checks are enough because a block state change swaps the state object. The
        // position is final, so it is not part of the key.
        if (cached != null && state == this.vro$cachedBoundsState && lvl == this.vro$cachedBoundsLevel) {
            return cached;
        }

        cached = vro$computeForgeDefaultRenderBounds(state, lvl, this.f_58858_);
        this.vro$cachedRenderBounds = cached;
        this.vro$cachedBoundsState = state;
        this.vro$cachedBoundsLevel = lvl;
        return cached;
    }

    @Unique
    private static AABB vro$computeForgeDefaultRenderBounds(
            final BlockState state, final Level lvl, final BlockPos pos
    ) {
        // Any block not matched below, and any block whose shape check fails, keeps this infinite
        // box.
        AABB bb = INFINITE_EXTENT_AABB;
        Block block = state.m_60734_();
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        if (block == Blocks.f_50201_) {
            bb = new AABB(x, y, z, x + 1, y + 1, z + 1);
        } else if (block == Blocks.f_50087_ || block == Blocks.f_50325_) {
            // A box three blocks wide and two high around the block; at (10, 64, 10) it spans (9,
            // 64, 9) to (12, 66, 12).
            bb = new AABB(x - 1, y, z - 1, x + 2, y + 2, z + 2);
        } else if (block == Blocks.f_50677_) {
            bb = INFINITE_EXTENT_AABB;
        } else if (block != null && block != Blocks.f_50273_) {
            AABB cbb = null;
            try {
                VoxelShape collisionShape = state.m_60812_(lvl, pos);
                if (!collisionShape.m_83281_()) {
                    cbb = collisionShape.m_83215_().m_82338_(pos);
                }
            } catch (Exception ignored) {
                // If the shape query throws, a fallback box is used; at (10, 64, 10) it spans (9,
                // 64, 9) to (11, 65, 11).
                cbb = new AABB(x - 1, y, z - 1, x + 1, y + 1, z + 1);
            }
            if (cbb != null) {
                bb = cbb;
            }
        }
        return bb;
    }
}
