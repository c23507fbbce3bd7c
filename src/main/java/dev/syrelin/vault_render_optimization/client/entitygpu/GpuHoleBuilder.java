package dev.syrelin.vault_render_optimization.client.entitygpu;

import com.mojang.blaze3d.vertex.VertexFormat;

/**
 * Writer that reserves space in a shared GPU write pass and uploads model, item and particle
 * geometry directly into it.
 */
public interface GpuHoleBuilder {
    /** Whether this writer may make further model reservations. */
    boolean vro$canReserve();

    /** Whether this writer may make further item reservations. */
    boolean vro$canReserveItem();

    /**
     * Called once per batch before its reservations; hasCutouts tells the writer the batch
     * contains cutout geometry.
     */
    void vro$noteBatch(boolean hasCutouts);

    void vro$setSortingHint(boolean animatesExpiringPhase);

    /** Reserve space for a model mesh and write it into the pass. */
    void vro$reserve(ModelMesh mesh, int indexCount, float[] foliageColor,
            float[] foliageWhite, int light, int overlay, int blockColor, float[] blockWhite, int combinedLightmap);

    /**
     * Vertex format that reserved geometry is written in; the reserve methods' layout must match
     * it.
     */
    VertexFormat vro$format();

    /** Upload item-model vertices directly into the shared pass. */
    boolean vro$reserveItem(ItemMesh mesh, int written, int indexCount, int vertexBytes,
            float[] matrix, float[] normalMatrix, int color, int overlay, int combinedLightmap,
            boolean reverseCulling);

    /** Whether the next particle may make further reservations. */
    boolean vro$canReserveParticle();

    /** Upload one particle directly into the shared pass. */
    boolean vro$reserveParticle(float centreX, float centreY, float centreZ, float halfSize,
            boolean almostOnePointFiveTimesEarlier, float u0, float v0, float u1, float v1,
            float r, float g, int overlay, int combinedLightmap, float cameraUpX,
            float cameraUpY, float cameraUpZ, float cameraLeftX, float cameraLeftY, float cameraLeftZ);
}
