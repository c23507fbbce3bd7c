/*
 * Memoizes two per-stack HUD queries on HudWornGear for the length of one player tick. Each query
 * has a HEAD hook that returns a stored value when there is one, and a RETURN hook that records
 * what the real body computed, so the body runs at most once per stack per tick. Both hooks first
 * call vro$syncTick, which checks the config and the thread and wipes the shared static maps when
 * the tick or the player changes.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.IdentityHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches {@code HudWornGear.share}/{@code usesLeft} results.
 *
 * <p>Values are keyed by the {@code ItemStack} reference (identity) and kept only for the
 * current tick of the local player; a new tick or a different player clears both caches.
 * Caching is used only on the render thread and when the HUD data caches are enabled.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.client.hud.piece.HudWornGear", remap = false)
public abstract class VaultHudWornGearMixin {

    /**
     * Keyed by reference, so two stacks with equal contents but different objects get separate
     * entries, and each one runs the real body once.
     */
    @Unique private static final IdentityHashMap<ItemStack, Float> VRO$SHARE_CACHE = new IdentityHashMap<>(16);
    @Unique private static final IdentityHashMap<ItemStack, Integer> VRO$USES_CACHE = new IdentityHashMap<>(16);
    /**
     * Starts at Integer.MIN_VALUE so the first synced call sees a mismatch and records the current
     * tick and player.
     */
    @Unique private static int vro$cachedTick = Integer.MIN_VALUE;
    @Unique private static Player vro$cachedPlayer;

    /**
     * Returns false, which leaves all four hooks inert, when optimizations or the HUD data caches
     * are off, when not on the render thread, or when there is no local player. Example: entries
     * stored at tick 100 survive until the first call at tick 101, which clears both maps before
     * any lookup.
     */
    @Unique
    private static boolean vro$syncTick() {
        if (!ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.vaultHudDataCaches
                || !RenderSystem.m_69586_()) {
            return false;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return false;
        }
        int tick = player.f_19797_;
        if (tick != vro$cachedTick || player != vro$cachedPlayer) {
            VRO$SHARE_CACHE.clear();
            VRO$USES_CACHE.clear();
            vro$cachedTick = tick;
            vro$cachedPlayer = player;
        }
        return true;
    }

    /**
     * A hit sets the return value and cancels the body. A miss lets the body run so the RETURN
     * hook below can store its result.
     */
    @Inject(method = "share(Lnet/minecraft/world/item/ItemStack;)F", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$getCachedShare(ItemStack stack, CallbackInfoReturnable<Float> cir) {
        if (stack == null || !vro$syncTick()) return;
        Float cached = VRO$SHARE_CACHE.get(stack);
        if (cached != null) {
            cir.setReturnValue(cached);
        }
    }

    @Inject(method = "share(Lnet/minecraft/world/item/ItemStack;)F", at = @At("RETURN"), require = 0)
    private static void vro$storeCachedShare(ItemStack stack, CallbackInfoReturnable<Float> cir) {
        if (stack == null || !vro$syncTick()) return;
        VRO$SHARE_CACHE.put(stack, cir.getReturnValue());
    }

    /**
     * Same lookup as the share hook, but against the separate uses map.
     */
    @Inject(method = "usesLeft(Lnet/minecraft/world/item/ItemStack;)I", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$getCachedUsesLeft(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        if (stack == null || !vro$syncTick()) return;
        Integer cached = VRO$USES_CACHE.get(stack);
        if (cached != null) {
            cir.setReturnValue(cached);
        }
    }

    @Inject(method = "usesLeft(Lnet/minecraft/world/item/ItemStack;)I", at = @At("RETURN"), require = 0)
    private static void vro$storeCachedUsesLeft(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        if (stack == null || !vro$syncTick()) return;
        VRO$USES_CACHE.put(stack, cir.getReturnValue());
    }
}
