// Stand-in for Minecraft's particle: level, position, lifetime, group and its light lookup.
package net.minecraft.client.particle;

import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.util.Mth;

public class Particle {
    protected ClientLevel f_107208_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    public int age;
    /**
     * This is fixed at 60 here, while the game picks a random lifetime for each particle.
     */
    public int lifetime = 60;
    public ParticleGroup group;
    private boolean removed;

    public Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        setPos(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
    }

    /**
     * This only ages the particle; unlike the game, it never moves it or applies gravity.
     */
    public void tick() {
        if (age++ >= lifetime) {
            remove();
        }
    }

    public void remove() {
        removed = true;
    }

    public boolean m_107276_() {
        return !removed;
    }

    public Optional<ParticleGroup> m_142654_() {
        return Optional.ofNullable(group);
    }

    public int getLightColor(float partialTick) {
        BlockPos pos = new BlockPos(Mth.m_14107_(f_107212_), Mth.m_14107_(f_107213_), Mth.m_14107_(f_107214_));
        return f_107208_.m_46805_(pos) ? LevelRenderer.m_109541_(f_107208_, pos) : 0;
    }
}
