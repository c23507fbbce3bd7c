/*
 * Keeps a single-slot memo of extraMaxCharges for one player on one tick. When the same player
 * object asks again within the same tickCount, the HEAD hook returns the stored int, which cancels
 * the body. Otherwise the body runs and the RETURN hook overwrites the slot. Both hooks apply only
 * to players in a client-side level, on the render thread, with the caches enabled.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches {@code PotionCharges.extraMaxCharges(Player)}.
 *
 * <p>The result is cached per (player, {@code tickCount}) and only used for client-side
 * players on the render thread when the HUD data caches are enabled. The cached value is
 * returned before the body executes.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.item.bottle.PotionCharges", remap = false)
public abstract class VaultPotionChargesMixin {

    /**
     * Only one player is remembered, so if calls for two players alternate within a tick, each
     * call overwrites the slot and every call runs the body.
     */
    @Unique private static Player vro$cachedPlayer;
    /**
     * While no player is stored, the player check fails first, so this starting tick value is
     * never matched on its own.
     */
    @Unique private static int vro$cachedTick = Integer.MIN_VALUE;
    @Unique private static int vro$cachedExtra;

    @Inject(method = "extraMaxCharges(Lnet/minecraft/world/entity/player/Player;)I", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$getCachedExtraMaxCharges(Player player, CallbackInfoReturnable<Integer> cir) {
        if (player == null || player.f_19853_ == null || !player.f_19853_.f_46443_) return;
        if (!ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.vaultHudDataCaches
                || !RenderSystem.m_69586_()) return;
        if (player == vro$cachedPlayer && player.f_19797_ == vro$cachedTick) {
            cir.setReturnValue(vro$cachedExtra);
        }
    }

    @Inject(method = "extraMaxCharges(Lnet/minecraft/world/entity/player/Player;)I", at = @At("RETURN"), require = 0)
    private static void vro$storeCachedExtraMaxCharges(Player player, CallbackInfoReturnable<Integer> cir) {
        if (player == null || player.f_19853_ == null || !player.f_19853_.f_46443_) return;
        if (!ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.vaultHudDataCaches
                || !RenderSystem.m_69586_()) return;
        vro$cachedPlayer = player;
        vro$cachedTick = player.f_19797_;
        // Read as a primitive int to match the field.
        vro$cachedExtra = cir.getReturnValueI();
    }
}
