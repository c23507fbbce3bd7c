/*
 * A single query reporting whether the implementing object has game test markers.
 */
package dev.syrelin.vault_render_optimization.client.render;

public interface GameTestMarkerState {
    boolean vro$hasGameTestMarkers();
}
