/*
 * Exposes, through GameTestMarkerState, whether the debug renderer's marker map currently holds
 * any entries.
 */
package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.render.GameTestMarkerState;

import java.util.Map;

import net.minecraft.client.renderer.debug.GameTestDebugRenderer;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(GameTestDebugRenderer.class)
public abstract class GameTestDebugRendererMixin implements GameTestMarkerState {
    @Shadow
    @Final
    private Map<BlockPos, ?> f_113512_;

    @Override
    public boolean vro$hasGameTestMarkers() {
        // Reports true as soon as a single marker is present. The map is only read here, never
        // changed.
        return !this.f_113512_.isEmpty();
    }
}
