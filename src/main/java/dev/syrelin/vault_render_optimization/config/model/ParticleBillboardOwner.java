/*
 * Lists three owner choices, AUTO, RENDERER and VRO, with no behaviour attached.
 */
package dev.syrelin.vault_render_optimization.config.model;

public enum ParticleBillboardOwner {
    AUTO,
    RENDERER,
    VRO
}
