package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.particle.ParticleListCompaction;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.Collection;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleGroup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the tick of each particle list with {@link ParticleListCompaction} when particle
 * tick compaction is enabled. Removed particles release their particle group count through
 * {@code m_172281_}. With the option off the vanilla method runs unchanged.
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineCompactionMixin {
    @Shadow
    protected abstract void m_107393_(Particle particle);

    @Shadow
    protected abstract void m_172281_(ParticleGroup particleGroup, int delta);

    @Inject(method = "tickParticleList", at = @At("HEAD"), cancellable = true)
    private void vro$tickAndCompact(Collection<Particle> particles, CallbackInfo ci) {
        // Cancelling before the replacement tick means the vanilla list tick never runs alongside
        // it.
        if (ClientOptimizationConfig.particleTickCompaction && ClientOptimizationConfig.optimizationsEnabled()) {
            ci.cancel();
            ParticleListCompaction.tick(
                    particles,
                    this::m_107393_,
                    Particle::m_107276_,
                    particle -> particle.m_142654_().ifPresent(group -> this.m_172281_(group, -1))
            );
        }
    }
}
