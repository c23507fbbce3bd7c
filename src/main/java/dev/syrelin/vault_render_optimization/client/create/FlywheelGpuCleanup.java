package dev.syrelin.vault_render_optimization.client.create;

import com.jozufozu.flywheel.backend.instancing.InstanceWorld;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.VaultRenderOptimization;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraftforge.fml.ModList;

/**
 * Render-thread GPU cleanup for Create contraption Flywheel state.
 */
public final class FlywheelGpuCleanup {

    private FlywheelGpuCleanup() {
    }

    public static boolean shouldFixFlywheelLeaks() {
        return ClientOptimizationConfig.createFlywheelGpuLeakFixes;
    }

    /** True when optimizations are enabled and dynamic buffer updates are switched on in the client config. */
    public static boolean shouldUseDynamicBufferUpdates() {
        return ClientOptimizationConfig.optimizationsEnabled()
                && ClientOptimizationConfig.createFlywheelDynamicBufferUpdates;
    }

    /**
     * Deletes a world-attached Flywheel value.
     *
     * <p>{@link InstanceWorld} deletes run on the render thread; when Create is loaded, other values
     * are handed to {@link CreateContraptionWorldCleanup}.</p>
     */
    public static void deleteWorldAttachedValue(Object value) {
        if (value == null) {
            return;
        }
        // InstanceWorld is checked before anything else so Flywheel state is freed even when
        // Create is absent.
        if (value instanceof InstanceWorld instanceWorld) {
            runOnRenderThread(() -> deleteInstanceWorldSafely(instanceWorld));
        } else if (isCreateLoaded()) {
            CreateContraptionWorldCleanup.tryDeleteOnRenderThread(value);
        }
    }

    /** Runs the action now when already on the render thread, otherwise queues it for the render thread. */
    static void runOnRenderThread(Runnable action) {
        // Running inline on the render thread keeps deletes synchronous there; from any other
        // thread the action is queued and runs later.
        if (RenderSystem.m_69586_()) {
            action.run();
        } else {
            RenderSystem.m_69879_(action::run);
        }
    }

    private static void deleteInstanceWorldSafely(InstanceWorld instanceWorld) {
        try {
            instanceWorld.delete();
        } catch (RuntimeException failure) {
            VaultRenderOptimization.LOGGER.warn("Failed to delete unloaded Flywheel InstanceWorld", failure);
        }
    }

    private static boolean isCreateLoaded() {
        ModList modList = ModList.get();
        // ModList can be null before mod loading completes, which is treated as Create not loaded.
        return modList != null && modList.isLoaded("create");
    }
}
