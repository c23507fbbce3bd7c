/*
 * Lists four values: two named renderer families, plus NONE and AMBIGUOUS.
 */
package dev.syrelin.vault_render_optimization.renderertransfer;

public enum RendererFamily {
    EMBEDDIUM,
    RUBIDIUM,
    NONE,
    AMBIGUOUS
}
