/*
 * Caches the task title that extractTitleFromNBT reads from each god altar block entity's data.
 * The cached title is returned for up to 20 game ticks before the data is read again. Both weak
 * maps are keyed by the same altar and written together, and nothing is cached or returned early
 * while the option is off.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import iskallia.vault.block.base.GodAltarTileEntity;

import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "iskallia.vault.block.render.GodAltarRenderer", remap = false)
public abstract class GodAltarRendererMixin {

    @Unique
    private static final long VRO$REFRESH_TICKS = 20L;

    /**
     * Weak keys let an altar that is no longer referenced anywhere else drop out of both maps.
     */
    @Unique
    private final WeakHashMap<GodAltarTileEntity, String> vro$titleCache = new WeakHashMap<>(4);

    @Unique
    private final WeakHashMap<GodAltarTileEntity, Long> vro$tickCache = new WeakHashMap<>(4);

    @Inject(method = "extractTitleFromNBT", at = @At("HEAD"), cancellable = true, require = 0)
    private void vro$cacheExtractedTitle(GodAltarTileEntity altar, CallbackInfoReturnable<String> cir) {
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultBlockEntityCaches
                || altar == null) {
            return;
        }

        Level level = altar.m_58904_();
        // Without a level, the game time counts as 0 for both storing and comparing.
        long now = level != null ? level.m_46467_() : 0L;

        String cached = vro$titleCache.get(altar);
        Long lastTick = vro$tickCache.get(altar);
        // Reuse needs an entry whose age is under 20 ticks: stored at 100, it is reused through
        // 119 and read again at 120. A current time below the stored one, as after a time reset,
        // also forces a reread.
        if (cached != null
                && lastTick != null
                && now - lastTick < VRO$REFRESH_TICKS
                && now >= lastTick) {
            cir.setReturnValue(cached);
            return;
        }

        // This title is kept when taskPool, renderer or title is missing at any level.
        String title = "Unknown Task";
        CompoundTag tag = altar.m_187482_();
        if (tag.m_128441_("taskPool")) {
            CompoundTag taskPool = tag.m_128469_("taskPool");
            if (taskPool.m_128441_("renderer")) {
                CompoundTag renderer = taskPool.m_128469_("renderer");
                if (renderer.m_128441_("title")) {
                    title = renderer.m_128461_("title");
                }
            }
        }

        vro$titleCache.put(altar, title);
        vro$tickCache.put(altar, now);
        cir.setReturnValue(title);
    }
}
