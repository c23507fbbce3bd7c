/*
 * Memoizes BountyHudModule.collectLines for a single player tick. The HEAD hook returns the stored
 * list and cancels the original when the player object, its tick count and the GUI width and
 * height all match the last stored call. The RETURN hook stores each freshly computed list
 * together with those keys. Both hooks share the same guard, so a list is stored only under the
 * conditions in which it can be reused.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "iskallia.vault.client.render.hud.module.BountyHudModule", remap = false)
public abstract class VaultBountyHudModuleMixin {

    @Unique
    private List<?> vro$cachedLines;

    /**
     * Integer.MIN_VALUE is a tick no stored call has; the null list check already blocks reuse
     * before the first store.
     */
    @Unique
    private int vro$cachedTick = Integer.MIN_VALUE;

    @Unique
    private int vro$cachedGuiWidth;

    @Unique
    private int vro$cachedGuiHeight;

    /**
     * The player is compared by identity, so a new player object invalidates the list even if its
     * tick count equals the stored one.
     */
    @Unique
    private Player vro$cachedPlayer;

    @Inject(method = "collectLines", at = @At("HEAD"), cancellable = true, require = 0)
    private void vro$reuseCollectedLines(@Coerce Object context, CallbackInfoReturnable<List<?>> cir) {
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultHudDataCaches
                || !RenderSystem.m_69586_()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        int tick = player.f_19797_;
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // Two HUD frames drawn in tick 50 at the same window size share one list: the second gets
        // the first's result. Tick 51 or a resize recomputes it.
        if (vro$cachedLines != null
                && tick == vro$cachedTick
                && player == vro$cachedPlayer
                && w == vro$cachedGuiWidth
                && h == vro$cachedGuiHeight) {
            cir.setReturnValue(vro$cachedLines);
        }
    }

    @Inject(method = "collectLines", at = @At("RETURN"), require = 0)
    private void vro$storeCollectedLines(@Coerce Object context, CallbackInfoReturnable<List<?>> cir) {
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultHudDataCaches
                || !RenderSystem.m_69586_()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }

        vro$cachedLines = cir.getReturnValue();
        vro$cachedTick = player.f_19797_;
        vro$cachedPlayer = player;
        vro$cachedGuiWidth = mc.m_91268_().m_85445_();
        vro$cachedGuiHeight = mc.m_91268_().m_85446_();
    }
}
