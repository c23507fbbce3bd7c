/*
 * Checks particle ticking, the compaction helper and the shared light lookup. tickParticleList
 * must tick every particle once, remove the dead ones and keep the survivors in their original
 * order. A dying particle's group count is decremented whether compaction is on or off.
 * ParticleListCompaction.tick is tested on all-removed, none-removed and empty lists. The light
 * tests count ClientLevel lookups to show one lookup per block and tick when the cache is shared.
 */
package dev.syrelin.vault_render_optimization.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.EvictingQueue;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleGroup;

import org.junit.jupiter.api.Test;

class ParticleOptimizationTest {

    /** Five particles; the second and fourth die on their next tick, the second with a group. */
    private static void tickFive(ParticleEngine engine, ParticleGroup group) {
        ClientLevel level = new ClientLevel();
        EvictingQueue<Particle> particles = EvictingQueue.create(16384);
        for (int i = 0; i < 5; i++) {
            Particle particle = new Particle(level, i, 0, 0);
            // Odd indices get lifetime 0, so particles 1 and 3 die on this tick, and only particle
            // 1 carries the group.
            particle.lifetime = i % 2 == 1 ? 0 : 10;
            particle.group = i == 1 ? group : null;
            particles.add(particle);
        }
        List<Particle> all = List.copyOf(particles);
        engine.tickParticleList(particles);
        assertEquals(List.of(all.get(0), all.get(2), all.get(4)), List.copyOf(particles));
        // Every particle is aged once, including the two removed in this tick.
        assertTrue(all.stream().allMatch(particle -> particle.age == 1));
    }

    @Test
    void tickCompactionKeepsSurvivorsInOrder() {
        ParticleEngine engine = new ParticleEngine();
        ParticleGroup group = new ParticleGroup();
        engine.trackedParticleCounts.put(group, 5);
        tickFive(engine, group);
        // The group count falls from 5 to 4 when particle 1 dies, and the unoptimized path takes
        // it from 4 to 3, so both paths release the group.
        assertEquals(4, engine.trackedParticleCounts.getInt(group));
        try {
            ClientOptimizationConfig.particleTickCompaction = false;
            tickFive(engine, group);
            assertEquals(3, engine.trackedParticleCounts.getInt(group));
        } finally {
            ClientOptimizationConfig.particleTickCompaction = true;
        }
    }

    @Test
    void compactionEdgeCases() {
        List<Integer> ticked = new ArrayList<>();
        List<Integer> removed = new ArrayList<>();
        List<Integer> all = new ArrayList<>(List.of(1, 2, 3));
        // The predicate decides which elements stay: false removes all three in order and reports
        // each to the removal callback, true keeps the list as it is, and an empty list makes no
        // calls. Every element is ticked whatever the predicate says, so ticked ends as 1 to 5.
        ParticleListCompaction.tick(all, ticked::add, n -> false, removed::add);
        assertEquals(List.of(), all);
        assertEquals(List.of(1, 2, 3), removed);
        List<Integer> none = new ArrayList<>(List.of(4, 5));
        ParticleListCompaction.tick(none, ticked::add, n -> true, removed::add);
        assertEquals(List.of(4, 5), none);
        ParticleListCompaction.tick(new ArrayList<Integer>(), ticked::add, n -> true, removed::add);
        assertEquals(List.of(1, 2, 3, 4, 5), ticked);
        assertEquals(List.of(1, 2, 3), removed);
    }

    @Test
    void lightIsLookedUpOncePerBlockAndTick() {
        ClientLevel level = new ClientLevel();
        level.setLight(new BlockPos(0, 64, 0), 0xF000F0);
        level.setLight(new BlockPos(1, 64, 0), 0x500050);
        Particle particle = new Particle(level, 0.5, 64.5, 0.5);
        try {
            // Even with the shared cache off, a particle repeats its lookup only after a level
            // tick or a move to another block, giving 1, then 2, then 3 lookups.
            ClientOptimizationConfig.particleSharedLightCache = false;
            assertEquals(0xF000F0, particle.getLightColor(0));
            assertEquals(0xF000F0, particle.getLightColor(0));
            assertEquals(1, level.lightLookups);
            level.tick();
            particle.getLightColor(0);
            assertEquals(2, level.lightLookups);
            particle.setPos(1.5, 64.5, 0.5);
            assertEquals(0x500050, particle.getLightColor(0));
            assertEquals(3, level.lightLookups);

            // With the cache on, two new particles in the same block during one tick need a single
            // lookup (3 to 4). The particle at a block with no light set returns 0 without adding
            // a lookup.
            ClientOptimizationConfig.particleSharedLightCache = true;
            level.tick();
            new Particle(level, 0.2, 64.2, 0.2).getLightColor(0);
            assertEquals(0xF000F0, new Particle(level, 0.8, 64.8, 0.8).getLightColor(0));
            assertEquals(4, level.lightLookups);
            assertEquals(0, new Particle(level, 100, 64, 100).getLightColor(0));
            assertEquals(4, level.lightLookups);
        } finally {
            ClientOptimizationConfig.particleSharedLightCache = true;
        }
    }
}
