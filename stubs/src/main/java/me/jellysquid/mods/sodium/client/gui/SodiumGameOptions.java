// Stand-in for Embeddium's options: the performance settings the terrain renderer reads.
package me.jellysquid.mods.sodium.client.gui;

public class SodiumGameOptions {
    public final PerformanceSettings performance = new PerformanceSettings();

    public static class PerformanceSettings {
        public boolean useBlockFaceCulling = true;
        public boolean useTranslucentFaceSorting = true;
    }
}
