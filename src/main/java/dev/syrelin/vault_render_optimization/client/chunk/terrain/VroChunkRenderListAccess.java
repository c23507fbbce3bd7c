/*
 * Lets code read a generation number from a chunk render list.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

public interface VroChunkRenderListAccess {

    int vro$getGeneration();
}
