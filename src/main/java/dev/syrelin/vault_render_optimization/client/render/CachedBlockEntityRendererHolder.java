/*
 * Accessor pair that stores and returns a block entity renderer on the implementing object; null
 * is allowed.
 */
package dev.syrelin.vault_render_optimization.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;

public interface CachedBlockEntityRendererHolder {

    @Nullable
    BlockEntityRenderer<?> vro$getBlockEntityRenderer();

    void vro$setBlockEntityRenderer(@Nullable BlockEntityRenderer<?> renderer);
}
