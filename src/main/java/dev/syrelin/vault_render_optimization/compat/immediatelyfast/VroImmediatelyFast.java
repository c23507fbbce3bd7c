package dev.syrelin.vault_render_optimization.compat.immediatelyfast;

/**
 * Entry point of the bundled ImmediatelyFast port: its options and whether it has been set up.
 */
public final class VroImmediatelyFast {
    /**
     * One shared, mutable instance; changing a field affects every later reader.
     */
    public static final Config config = new Config();

    /** Set once by {@link #init}; the HUD batching helper stays off until then. */
    private static volatile boolean applied;

    private VroImmediatelyFast() {
    }

    /** Sets the port up; the mod does this once on the client. */
    public static void init() {
        // Never reset to false; volatile so other threads see it once set.
        applied = true;
    }

    public static boolean applied() {
        return applied;
    }

    public static final class Config {
        /** Lets HUD draws be collected into shared batches. */
        public boolean hud_batching = true;
    }
}
