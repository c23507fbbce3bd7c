package dev.syrelin.vault_render_optimization.client.entitygpu;

/** Which baked-quad buffer format an item mesh was captured from. */
public enum ItemWriter {
    /** Forge/vanilla vertex layout. */
    FORGE,
    /** Embeddium's vertex layout. */
    EMBEDDIUM
}
