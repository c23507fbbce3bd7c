/*
 * Decides whether a previously computed shadow chunk graph may be reused for the current frame.
 * record stores the inputs of a computation together with the current global generation. canReuse
 * compares new inputs against them, within tolerances, and refuses once refreshTicks have passed
 * in game or wall time. invalidate affects one instance; invalidateAll bumps a shared counter so
 * every instance fails its next check without being visited.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import java.util.concurrent.atomic.AtomicInteger;

public final class ShadowChunkGraphCache {

    public static final float MAX_ROT_DELTA_DEG = 0.5F;

    public static final float MAX_TIME_OF_DAY_DELTA = 0.0005F;

    /**
     * A quarter block of camera movement, compared squared: 0.0625.
     */
    public static final double MAX_POS_DELTA_SQ = 0.25D * 0.25D;

    /**
     * 50,000,000 ns, one tick at 20 ticks per second.
     */
    public static final long NANOS_PER_TICK = 1_000_000_000L / 20L;

    /**
     * Each instance keeps the value seen at record time; any increment makes them all stale.
     */
    private static final AtomicInteger GLOBAL_INVALIDATION_GEN = new AtomicInteger(1);

    private boolean valid;

    private int globalGen;

    private int terrainMutationGen;
    private double camX;
    private double camY;
    private double camZ;
    private float yaw;
    private float pitch;
    private float fogDistance;
    private boolean spectator;
    private int renderDistance;
    private boolean smartCull;
    private long gameTime;

    private long wallNanos;
    private float timeOfDay;

    public ShadowChunkGraphCache() {}

    public static void invalidateAll() {
        GLOBAL_INVALIDATION_GEN.incrementAndGet();
    }

    public boolean canReuse(int terrainMutationGen, double camX, double camY, double camZ, float yaw, float pitch,
                            float fogDistance, boolean spectator, int renderDistance, boolean smartCull,
                            long gameTime, long wallNanos, float timeOfDay, int refreshTicks) {
        if (!this.valid) {
            return false;
        }
        // A refresh interval below one tick disables reuse entirely.
        if (refreshTicks < 1) {
            return false;
        }

        if (this.globalGen != GLOBAL_INVALIDATION_GEN.get()) {
            return false;
        }
        if (this.terrainMutationGen != terrainMutationGen) {
            return false;
        }

        if (this.spectator != spectator || this.renderDistance != renderDistance || this.smartCull != smartCull) {
            return false;
        }
        // Exact comparison; Float.compare also treats two NaN values as equal.
        if (Float.compare(this.fogDistance, fogDistance) != 0) {
            return false;
        }

        double deltaX = camX - this.camX;
        double deltaY = camY - this.camY;
        double deltaZ = camZ - this.camZ;
        if (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ > MAX_POS_DELTA_SQ) {
            return false;
        }
        // Yaw wraps around 360 degrees; pitch is compared directly because it does not wrap.
        if (wrappedAngleDeltaDegrees(yaw, this.yaw) > MAX_ROT_DELTA_DEG
                || Math.abs(pitch - this.pitch) > MAX_ROT_DELTA_DEG) {
            return false;
        }

        if (wrappedUnitCycleDelta(timeOfDay, this.timeOfDay) > MAX_TIME_OF_DAY_DELTA) {
            return false;
        }

        // Reuse expires after refreshTicks, both in game ticks and in wall-clock time.
        long gameTicks = gameTime - this.gameTime;
        // A negative delta, meaning time went backwards, also refuses. Example: refreshTicks 4
        // allows gameTicks 0 to 3 and a wall budget of 200,000,000 ns.
        if (gameTicks < 0 || gameTicks >= refreshTicks) {
            return false;
        }
        long wallDelta = wallNanos - this.wallNanos;
        // The int is widened by the long constant, so the product cannot overflow int.
        long budget = refreshTicks * NANOS_PER_TICK;
        if (wallDelta < 0 || wallDelta >= budget) {
            return false;
        }
        return true;
    }

    public void record(int terrainMutationGen, double camX, double camY, double camZ, float yaw, float pitch,
                       float fogDistance, boolean spectator, int renderDistance, boolean smartCull,
                       long gameTime, long wallNanos, float timeOfDay) {
        this.valid = true;
        this.globalGen = GLOBAL_INVALIDATION_GEN.get();
        this.terrainMutationGen = terrainMutationGen;
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
        this.yaw = yaw;
        this.pitch = pitch;
        this.fogDistance = fogDistance;
        this.spectator = spectator;
        this.renderDistance = renderDistance;
        this.smartCull = smartCull;
        this.gameTime = gameTime;
        this.wallNanos = wallNanos;
        this.timeOfDay = timeOfDay;
    }

    public void invalidate() {
        this.valid = false;
    }

    /**
     * Java's % keeps the sign of the dividend, so both directions are folded into [-180, 180].
     * Example: a = 1, b = 359 gives -358, then +2, so the result is 2.
     */
    public static float wrappedAngleDeltaDegrees(float a, float b) {
        float d = (a - b) % 360.0F;
        if (d > 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return Math.abs(d);
    }

    /**
     * Same folding for a value cycling over [0, 1). Example: 0.99 and 0.01 give 0.98, then -0.02,
     * so the result is 0.02.
     */
    public static float wrappedUnitCycleDelta(float a, float b) {
        float d = (a - b) % 1.0F;
        if (d > 0.5F) d -= 1.0F;
        if (d < -0.5F) d += 1.0F;
        return Math.abs(d);
    }
}
