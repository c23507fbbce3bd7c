/*
 * Makes customRender of the vault chest renderer reuse one static BrightnessCombiner instead of
 * constructing one on each call while the block entity cache option is on.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.client.renderer.blockentity.BrightnessCombiner;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "iskallia.vault.block.render.VaultChestRenderer", remap = false)
public abstract class VaultChestRendererMixin {

    /**
     * This single instance is shared across all renderer instances and every frame.
     */
    @Unique
    private static final BrightnessCombiner<ChestBlockEntity> VRO$BRIGHTNESS_COMBINER = new BrightnessCombiner<>();

    @Redirect(
            method = "customRender",
            at = @At(value = "NEW", target = "net/minecraft/client/renderer/blockentity/BrightnessCombiner"),
            require = 0)
    private BrightnessCombiner<?> vro$reuseBrightnessCombiner() {
        // The option is read on every call, so toggling it takes effect at once; when it is off, a
        // new combiner is still built.
        return ClientOptimizationConfig.optimizationsEnabled()
                && ClientOptimizationConfig.vaultBlockEntityCaches
                ? VRO$BRIGHTNESS_COMBINER
                : new BrightnessCombiner<>();
    }
}
