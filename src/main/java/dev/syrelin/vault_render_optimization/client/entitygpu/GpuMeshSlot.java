package dev.syrelin.vault_render_optimization.client.entitygpu;

/** Holds a cached GPU mesh for the object it is mixed into. */
public interface GpuMeshSlot {
    /**
     * Returns null when no mesh has been cached yet.
     */
    Object vro$gpuMesh();

    void vro$setGpuMesh(Object gpuMesh);
}
