/*
 * Caches each particle's light value in three added fields and returns it without a lookup while
 * both the world tick and the packed block position stay the same. On a miss, the value comes
 * either from the shared per-tick cache or from a direct lookup, then it is stored and returned.
 * Hits and direct lookups are counted by ParticleDiagnostics.
 */
package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.particle.ParticleDiagnostics;
import dev.syrelin.vault_render_optimization.client.particle.ParticleSharedLightCache;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Optimized particle light sampling.
 */
@Mixin(Particle.class)
public abstract class ParticleLightCacheMixin {
    @Shadow
    protected ClientLevel f_107208_;
    @Shadow
    protected double f_107212_;
    @Shadow
    protected double f_107213_;
    @Shadow
    protected double f_107214_;

    /**
     * Starting both keys at Long.MIN_VALUE makes the first call a miss, because a real tick is not
     * expected to reach that value.
     */
    @Unique
    private long vro$lightCacheTick = Long.MIN_VALUE;
    @Unique
    private long vro$lightCachePosition = Long.MIN_VALUE;
    @Unique
    private int vro$lightCacheValue;

    /**
     * Reuses the particle's light value while its block position and the world tick are unchanged.
     */
    @Inject(method = "getLightColor", at = @At("HEAD"), cancellable = true)
    private void vro$cacheLightColor(float partialTick, CallbackInfoReturnable<Integer> cir) {
        if (!ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.particleLightCache) {
            return;
        }

        // The three coordinates become ints and are packed into one long key, so a single
        // comparison checks the block position.
        int blockX = Mth.m_14107_(this.f_107212_);
        int blockY = Mth.m_14107_(this.f_107213_);
        int blockZ = Mth.m_14107_(this.f_107214_);
        long position = BlockPos.m_121882_(blockX, blockY, blockZ);
        long tick = this.f_107208_.m_46467_();
        // partialTick plays no part, so every frame within one tick reuses the same value.
        if (tick == this.vro$lightCacheTick && position == this.vro$lightCachePosition) {
            ParticleDiagnostics.recordParticleLightHit();
            cir.setReturnValue(this.vro$lightCacheValue);
            return;
        }

        int light;
        if (ClientOptimizationConfig.particleSharedLightCache) {
            light = ParticleSharedLightCache.get(this.f_107208_, tick, blockX, blockY, blockZ);
        } else {
            BlockPos blockPos = new BlockPos(blockX, blockY, blockZ);
            // Returns 0 when the level check on the position fails, instead of sampling light
            // there.
            light = this.f_107208_.m_46805_(blockPos) ? LevelRenderer.m_109541_(this.f_107208_, blockPos) : 0;
            ParticleDiagnostics.recordLightLookup();
        }

        // The cache is updated after both lookup paths, so the next call in the same tick at the
        // same position is a hit.
        this.vro$lightCacheTick = tick;
        this.vro$lightCachePosition = position;
        this.vro$lightCacheValue = light;
        cir.setReturnValue(light);
    }
}
