package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.dh.DistantHorizonsUnloadCleanup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link DistantHorizonsUnloadCleanup} replace the GPU upload method chosen by Distant Horizons
 * with a mutable-data upload method; when it returns no override, DH's choice is kept.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.common.render.openGl.glObject.GLProxy", remap = false)
public abstract class DistantHorizonsBufferUploadMixin {
    /**
     * require = 0 lets the game load when this DH method is absent; the hook then simply never
     * runs.
     */
    @Inject(
            method = "getGpuUploadMethod()Lcom/seibel/distanthorizons/api/enums/config/EDhApiGpuUploadMethod;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void vro$overrideBufferStorageWithMutableData(CallbackInfoReturnable<Object> cir) {
        // Returning null keeps DH's own choice; the return type is Object because the DH enum is
        // not on the compile classpath.
        Object override = DistantHorizonsUnloadCleanup.resolveMutableUploadMethodOverride(cir.getReturnValue());
        if (override != null) {
            cir.setReturnValue(override);
        }
    }
}
