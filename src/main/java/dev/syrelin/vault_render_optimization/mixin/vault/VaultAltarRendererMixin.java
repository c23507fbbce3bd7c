/*
 * Removes two per-frame allocations from the vault altar renderer while the block entity cache
 * option is on. getTranslation returns one of four shared static offset arrays, chosen by slot
 * index, instead of building a new one. Every TextComponent construction inside render is
 * redirected here, and the text Complete gets one shared component back.
 */
package dev.syrelin.vault_render_optimization.mixin.vault;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.network.chat.TextComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "iskallia.vault.block.render.VaultAltarRenderer", remap = false)
public abstract class VaultAltarRendererMixin {

    /**
     * Every call for this slot shares this array, so a caller writing into a returned array would
     * change the offset for all later calls.
     */
    @Unique
    private static final double[] VRO$SLOT_0 = {0.95D, 1.35D, 0.05D};

    @Unique
    private static final double[] VRO$SLOT_1 = {0.95D, 1.35D, 0.95D};

    @Unique
    private static final double[] VRO$SLOT_2 = {0.05D, 1.35D, 0.95D};

    @Unique
    private static final double[] VRO$SLOT_DEFAULT = {0.05D, 1.35D, 0.05D};

    @Unique
    private static final TextComponent VRO$COMPLETE_COMPONENT = new TextComponent("Complete");

    @Inject(method = "getTranslation", at = @At("HEAD"), cancellable = true, require = 0)
    private void vro$reuseTranslationArray(int index, CallbackInfoReturnable<double[]> cir) {
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.vaultBlockEntityCaches) {
            return;
        }
        // Indexes 0 to 2 get their own slot; any other index, negative ones included, gets the
        // default corner.
        double[] slot = switch (index) {
            case 0 -> VRO$SLOT_0;
            case 1 -> VRO$SLOT_1;
            case 2 -> VRO$SLOT_2;
            default -> VRO$SLOT_DEFAULT;
        };
        cir.setReturnValue(slot);
    }

    @Redirect(
            method =
                    "render(Liskallia/vault/block/entity/VaultAltarTileEntity;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(
                    value = "NEW",
                    target = "(Ljava/lang/String;)Lnet/minecraft/network/chat/TextComponent;"),
            require = 0)
    private TextComponent vro$reuseCompleteComponent(String text) {
        if (ClientOptimizationConfig.optimizationsEnabled()
                && ClientOptimizationConfig.vaultBlockEntityCaches
                && "Complete".equals(text)) {
            return VRO$COMPLETE_COMPONENT;
        }
        // Any other text, or the option being off, still builds a new component on each call.
        return new TextComponent(text);
    }
}
