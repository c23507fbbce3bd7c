/*
 * Immutable record that pairs a transfer feature with its outcome status and a free-text reason.
 */
package dev.syrelin.vault_render_optimization.renderertransfer;

public record RendererTransferDecision(RendererTransferFeature feature, RendererTransferStatus status, String reason) {
}
