// Stand-in for Embeddium's client mod entry: holds the renderer options.
package me.jellysquid.mods.sodium.client;

import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;

public class SodiumClientMod {
    /**
     * Options are always fixed defaults here, unlike Embeddium, which loads them from its config
     * file.
     */
    private static final SodiumGameOptions CONFIG = new SodiumGameOptions();

    public static SodiumGameOptions options() {
        return CONFIG;
    }
}
