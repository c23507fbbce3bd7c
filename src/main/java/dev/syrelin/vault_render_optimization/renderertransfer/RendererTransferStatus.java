/*
 * Enumerates the three outcome statuses that a transfer decision can carry.
 */
package dev.syrelin.vault_render_optimization.renderertransfer;

public enum RendererTransferStatus {
    APPLIED,
    YIELDED,
    BLOCKED
}
