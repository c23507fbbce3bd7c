/*
 * Exposes from the render section manager a terrain mutation generation, a way to clear its
 * needs-update state, and its visible block entities.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface VroRenderSectionManagerAccess {

    int vro$getTerrainMutationGeneration();

    void vro$clearNeedsUpdate();

    List<BlockEntity> vro$getVisibleBlockEntities();
}
