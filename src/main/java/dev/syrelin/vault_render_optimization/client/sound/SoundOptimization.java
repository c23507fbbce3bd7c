package dev.syrelin.vault_render_optimization.client.sound;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

public final class SoundOptimization {

    public static final double RANGE_SAFETY_MARGIN = 4.0D;

    private SoundOptimization() {
    }

    /**
     * Streams are never culled. A maxChannels of zero or less never culls, so a pool with no known
     * size drops nothing.
     */
    public static boolean shouldCullSaturatedStaticChannel(boolean stream, int activeChannels, int maxChannels) {
        return !stream
                && ClientOptimizationConfig.optimizationsEnabled()
                && ClientOptimizationConfig.soundChannelCulling
                && maxChannels > 0
                && activeChannels >= maxChannels;
    }

    /** Squared distance between two points. */
    public static double distanceSquared(double lx, double ly, double lz, double sx, double sy, double sz) {
        double dx = lx - sx;
        double dy = ly - sy;
        double dz = lz - sz;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Whether a non-relative, non-looping, non-tickable, linearly attenuated sound that cannot start
     * silent lies beyond its attenuation range. The range is {@code max(volume, 1) * attenuationDistance},
     * padded by {@link #RANGE_SAFETY_MARGIN}; non-positive or non-finite values never cull.
     *
     * @param attenuationDistance the sound's attenuation distance
     * @param distanceSquared squared listener distance to the sound
     * @param volume sound volume
     */
    public static boolean shouldCullOutOfRange(boolean relative, boolean looping, boolean tickable,
                                               boolean linearAttenuation, boolean canStartSilent,
                                               float volume, int attenuationDistance, double distanceSquared) {
        if (relative || looping || tickable || !linearAttenuation || canStartSilent
                || !ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.soundDistanceCulling) {
            return false;
        }
        // A volume below 1 still uses the full attenuation distance, because the multiplier never
        // drops under 1.
        double range = (double) Math.max(volume, 1.0F) * attenuationDistance;
        if (range <= 0D || !Double.isFinite(range) || !Double.isFinite(distanceSquared)) {
            return false;
        }
        double cutoff = range + RANGE_SAFETY_MARGIN;
        // The squared distance is compared with the squared cutoff, so no square root is taken.
        // For example, volume 2 and attenuation distance 16 give a range of 32 and a cutoff of 36,
        // so the sound is culled only when distanceSquared exceeds 1296.
        return distanceSquared > cutoff * cutoff;
    }
}
