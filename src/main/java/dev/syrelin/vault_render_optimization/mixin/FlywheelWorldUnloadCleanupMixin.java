/*
 * Takes over Flywheel's per-world cleanup when leak fixing is on. It walks every weakly held
 * per-world map, drops references whose map was collected, and removes the unloading world's entry
 * from each surviving map. Removed values are handed to FlywheelGpuCleanup for GPU deletion only
 * for client-side worlds. The original method is then cancelled.
 */
package dev.syrelin.vault_render_optimization.mixin;

import com.jozufozu.flywheel.util.WorldAttached;

import dev.syrelin.vault_render_optimization.client.create.FlywheelGpuCleanup;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts world unload in Flywheel's WorldAttached registry and deletes the GPU
 * resources of removed client-side entries instead of just discarding them.
 */
@Mixin(value = WorldAttached.class, remap = false)
public abstract class FlywheelWorldUnloadCleanupMixin {

    /**
     * The shared registry of per-world maps. Its entries are weak, so a map can vanish between
     * calls.
     */
    @Shadow
    static List<WeakReference<Map<LevelAccessor, ?>>> allMaps;

    @Inject(method = "invalidateWorld", at = @At("HEAD"), cancellable = true, remap = false)
    private static void vro$deleteWorldAttachedGpuResources(LevelAccessor world, CallbackInfo ci) {
        // With leak fixing off, the method returns without cancelling, so Flywheel's own
        // invalidation runs.
        if (!FlywheelGpuCleanup.shouldFixFlywheelLeaks()) return;

        // A null world never triggers GPU deletion, but map.remove is still called with it.
        boolean clientSide = world != null && world.m_5776_();

        Iterator<WeakReference<Map<LevelAccessor, ?>>> iterator = allMaps.iterator();
        while (iterator.hasNext()) {
            Map<LevelAccessor, ?> map = iterator.next().get();
            // Pruning cleared references here keeps the registry from growing with dead entries.
            if (map == null) {
                iterator.remove();
                continue;
            }

            Object removed = map.remove(world);
            if (clientSide && removed != null) {
                FlywheelGpuCleanup.deleteWorldAttachedValue(removed);
            }
        }
        // Cancelling is needed because the maps have already been emptied for this world.
        ci.cancel();
    }
}
