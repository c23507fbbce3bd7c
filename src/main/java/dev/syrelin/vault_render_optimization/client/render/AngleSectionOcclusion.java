/*
 * Clears face-to-face visibility bits of a section by camera angle. beginPass stores the camera
 * position and turns masking on, unless the player is spectating, the feature is disabled in
 * config, or the Oculus shadow pass is running. maskVisibility then ANDs each section's visibility
 * data with computeAngleMask, and endPass turns masking off. While inactive, data passes through
 * unchanged. The camera and flag are shared static state.
 */
package dev.syrelin.vault_render_optimization.client.render;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

public final class AngleSectionOcclusion {
    private static final int DOWN = 0;
    private static final int UP = 1;
    private static final int NORTH = 2;
    private static final int SOUTH = 3;
    private static final int WEST = 4;
    private static final int EAST = 5;

    /** Visibility bits linking each pair of opposite faces, in both directions. */
    public static final long UP_DOWN_OCCLUDED = pairMask(DOWN, UP);
    public static final long NORTH_SOUTH_OCCLUDED = pairMask(NORTH, SOUTH);
    public static final long WEST_EAST_OCCLUDED = pairMask(WEST, EAST);

    private static boolean active;
    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;

    private AngleSectionOcclusion() {
    }

    /**
     * Bit index is from-face times 8 plus to-face, so pairMask(DOWN, UP) sets bits 1 and 8, giving
     * 0x102.
     */
    private static long pairMask(final int a, final int b) {
        return (1L << (a << 3 | b)) | (1L << (b << 3 | a));
    }

    public static void beginPass(final double camX, final double camY, final double camZ, final boolean spectator) {
        if (spectator || !ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.angleSectionOcclusion || OculusShadowState.isShadowPass()) {
            active = false;
            return;
        }

        cameraX = camX;
        cameraY = camY;
        cameraZ = camZ;
        active = true;
    }

    public static void endPass() {
        active = false;
    }

    /**
     * Returns the data untouched outside a pass, so callers need not check whether masking is on.
     */
    public static long maskVisibility(final long visibilityData, final int originX, final int originY, final int originZ) {
        if (!active) {
            return visibilityData;
        }

        return visibilityData & computeAngleMask(cameraX, cameraY, cameraZ, originX, originY, originZ);
    }

    /**
     * Keeps a straight pass-through between opposite faces only along axes where no other
     * axis has a larger camera offset from the section centre.
     */
    public static long computeAngleMask(final double camX, final double camY, final double camZ,
            final int originX, final int originY, final int originZ) {
        final double dx = Math.abs(camX - (originX + 8.0D));
        final double dy = Math.abs(camY - (originY + 8.0D));
        final double dz = Math.abs(camZ - (originZ + 8.0D));

        long occluded = 0L;

        // Example: dx=20, dy=5, dz=3. dx>dy clears up-down and dx>dz clears north-south, but
        // neither dy nor dz exceeds dx, so west-east stays. When offsets tie, both axes stay.
        if (dx > dy || dz > dy) {
            occluded |= UP_DOWN_OCCLUDED;
        }

        if (dx > dz || dy > dz) {
            occluded |= NORTH_SOUTH_OCCLUDED;
        }

        if (dy > dx || dz > dx) {
            occluded |= WEST_EAST_OCCLUDED;
        }

        // Inverting gives a mask with every other bit set, so the AND in maskVisibility clears
        // only the chosen pairs.
        return ~occluded;
    }
}
