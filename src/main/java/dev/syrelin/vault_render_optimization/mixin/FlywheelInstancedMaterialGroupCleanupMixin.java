package dev.syrelin.vault_render_optimization.mixin;

import com.jozufozu.flywheel.backend.instancing.instancing.InstancedMaterialGroup;
import com.jozufozu.flywheel.backend.model.ModelAllocator;
import com.jozufozu.flywheel.backend.model.ModelPool;

import dev.syrelin.vault_render_optimization.client.create.FlywheelGpuCleanup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shadows the private allocator in {@link InstancedMaterialGroup},
 * allowing VRO to delete a model pool's GPU data when the group is deleted.
 *
 * Injects into the end of {@code delete()} to clean up the allocator.
 */
@Mixin(value = InstancedMaterialGroup.class, remap = false)
public abstract class FlywheelInstancedMaterialGroupCleanupMixin {

    @Shadow
    private ModelAllocator allocator;

    @Inject(method = "delete", at = @At("TAIL"), remap = false)
    private void vro$deleteModelPool(CallbackInfo ci) {
        // Off means only Flywheel's stock delete runs.
        if (!FlywheelGpuCleanup.shouldFixFlywheelLeaks()) return;

        // Only a ModelPool owns GPU data to free; nulling the field prevents a double delete.
        if (this.allocator instanceof ModelPool pool) {
            pool.delete();
            this.allocator = null;
        }
    }
}
