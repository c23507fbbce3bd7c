package dev.syrelin.vault_render_optimization.client.particle;

/**
 * Rate-limits a periodic sample to at most once per {@link #INTERVAL_NANOS}, measured from
 * the last sampled time. {@link #reset()} makes the next call due again.
 */
final class CensusInterval {

    static final long INTERVAL_NANOS = 250_000_000L;

    private boolean sampled;
    private long last;

    /** True when a fresh census is due; the sample time is recorded internally. */
    boolean due(final long now) {
        // Subtracting rather than comparing deadlines keeps the check correct if nanoTime-style
        // values wrap past Long.MAX_VALUE.
        if (this.sampled && now - this.last < INTERVAL_NANOS) {
            return false;
        }

        this.sampled = true;
        this.last = now;

        return true;
    }

    /**
     * Only the flag is cleared; the stale time is ignored until the next due call overwrites it.
     */
    void reset() {
        this.sampled = false;
    }
}
