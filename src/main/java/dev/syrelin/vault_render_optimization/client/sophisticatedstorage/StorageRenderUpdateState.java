/*
 * A single boolean query the implementing object answers about deferring its render update.
 */
package dev.syrelin.vault_render_optimization.client.sophisticatedstorage;

public interface StorageRenderUpdateState {

    boolean vro$deferRenderUpdateIfFilteringPacket();
}
