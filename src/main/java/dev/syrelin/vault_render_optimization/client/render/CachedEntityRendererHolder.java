/*
 * Accessors for an entity renderer held on the implementing object. A separate flag reports
 * whether one is cached, and clear drops it.
 */
package dev.syrelin.vault_render_optimization.client.render;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.EntityRenderer;

public interface CachedEntityRendererHolder {

    boolean vro$isEntityRendererCached();

    @Nullable
    EntityRenderer<?> vro$getEntityRenderer();

    void vro$setEntityRenderer(@Nullable EntityRenderer<?> renderer);

    void vro$clearEntityRendererCache();
}
