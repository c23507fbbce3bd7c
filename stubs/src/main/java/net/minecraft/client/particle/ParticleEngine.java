// Stand-in for Minecraft's particle engine: ticks particle lists and counts live particles per group.
package net.minecraft.client.particle;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.Iterator;

import net.minecraft.core.particles.ParticleGroup;

public class ParticleEngine {
    public final Object2IntOpenHashMap<ParticleGroup> trackedParticleCounts = new Object2IntOpenHashMap<>();

    public void tickParticleList(Collection<Particle> particles) {
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            m_107393_(particle);
            if (!particle.m_107276_()) {
                particle.m_142654_().ifPresent(group -> m_172281_(group, -1));
                iterator.remove();
            }
        }
    }

    /**
     * An exception here propagates unchanged, while the game wraps a failing particle tick in a
     * crash report.
     */
    protected void m_107393_(Particle particle) {
        particle.tick();
    }

    protected void m_172281_(ParticleGroup group, int delta) {
        trackedParticleCounts.addTo(group, delta);
    }
}
