package dev.syrelin.vault_render_optimization.client.particle;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Ticks a particle list and drops its dead particles in one compacting pass, in place of a loop
 * that removes each dead particle through the iterator.
 */
public final class ParticleListCompaction {

    private ParticleListCompaction() {
    }

    /**
     * Ticks every particle once, in order, and removes the ones no longer alive; survivors keep
     * their order and {@code removed} runs once for each dropped particle.
     */
    public static <T> void tick(Collection<T> particles, Consumer<? super T> tick, Predicate<? super T> alive,
                                Consumer<? super T> removed) {
        if (particles.isEmpty()) {
            return;
        }
        // Array-backed lists and deques test each element once, in order, and then close the gaps
        // in a single pass, so ticking inside the filter keeps the vanilla tick order.
        particles.removeIf(particle -> {
            tick.accept(particle);
            if (alive.test(particle)) {
                return false;
            }
            removed.accept(particle);
            return true;
        });
    }
}
