package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.dh.DistantHorizonsUnloadCleanup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps Distant Horizons {@code ClientLevelModule.close()} so GPU resources owned by its
 * render containers are released when the level is closed.
 *
 * Both hooks use {@code @Pseudo} and {@code require = 0}, so a missing or renamed target
 * is skipped instead of failing to apply.
 *
 * Injection points:
 *   - {@code close()V} at HEAD: closes the generic render containers before DH's own close runs.
 *   - {@code close()V} at TAIL: speeds up draining of the pending buffer deletions.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.level.ClientLevelModule", remap = false)
public abstract class DistantHorizonsClientLevelModuleCleanupMixin {

    /**
     * Runs before DH's close so the containers are released while the module still holds them.
     */
    @Inject(method = "close()V",
            at = @At("HEAD"),
            remap = false,
            require = 0)
    private void vro$closeGenericRenderContainers(CallbackInfo ci) {
        DistantHorizonsUnloadCleanup.onClientLevelModuleCloseHead(this);
    }

    /**
     * TAIL runs only if close() returns normally; an exception in DH's close skips it.
     */
    @Inject(method = "close()V",
            at = @At("TAIL"),
            remap = false,
            require = 0)
    private void vro$accelerateBufferDeletionDrain(CallbackInfo ci) {
        DistantHorizonsUnloadCleanup.onClientLevelModuleCloseTail();
    }
}
