package dev.syrelin.vault_render_optimization.client.particle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
        // Nothing to tick, and no survivor list is allocated.
        if (particles.isEmpty()) {
            return;
        }
        // Collects the survivors and writes them back at once: the game's EvictingQueue inherits
        // Collection.removeIf, which would remove each dead particle through the iterator.
        List<T> survivors = new ArrayList<>(particles.size());
        // tick and removed must not change particles while it is being iterated.
        for (T particle : particles) {
            tick.accept(particle);
            if (alive.test(particle)) {
                survivors.add(particle);
            } else {
                removed.accept(particle);
            }
        }
        // With no deaths the collection is left as it is; otherwise the survivors are fewer than
        // before, so refilling a bounded queue evicts none of them.
        if (survivors.size() != particles.size()) {
            particles.clear();
            particles.addAll(survivors);
        }
    }
}
