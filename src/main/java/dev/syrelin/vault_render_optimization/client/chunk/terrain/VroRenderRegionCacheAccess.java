/*
 * Lets a render region expose its draw batch cache, either read as is or lazily created, plus its
 * upload generation and hooks to invalidate or delete the cached batches.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

public interface VroRenderRegionCacheAccess {

    RegionDrawBatchCache vro$getDrawBatchCache();

    RegionDrawBatchCache vro$getOrCreateDrawBatchCache();

    int vro$getUploadGeneration();

    void vro$invalidateDrawBatches();

    void vro$deleteDrawBatches();
}
