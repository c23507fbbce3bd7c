package dev.syrelin.vault_render_optimization.client.create;

import com.simibubi.create.content.contraptions.render.ContraptionRenderingWorld;

import dev.syrelin.vault_render_optimization.VaultRenderOptimization;

/**
 * Deletes Create contraption rendering worlds on the render thread.
 */
public final class CreateContraptionWorldCleanup {

    private CreateContraptionWorldCleanup() {
    }

    /** Runs {@code world.delete()} on the render thread if the value is a {@link ContraptionRenderingWorld}. */
    public static void tryDeleteOnRenderThread(Object value) {
        // Values of any other type are silently ignored, which lets callers pass arbitrary
        // world-attached objects.
        if (value instanceof ContraptionRenderingWorld<?> world) {
            FlywheelGpuCleanup.runOnRenderThread(() -> deleteRenderingWorldSafely(world));
        }
    }

    /** Clears the fallback meshes of {@link SectionedContraptionRenderer} on the render thread. */
    public static void clearFallbackMeshesOnUnload() {
        FlywheelGpuCleanup.runOnRenderThread(SectionedContraptionRenderer::clearFallbackMeshes);
    }

    /**
     * Exceptions are caught and logged here because the delete may run later from the render
     * queue, where a throw would escape the caller entirely.
     */
    private static void deleteRenderingWorldSafely(ContraptionRenderingWorld<?> world) {
        try {
            world.delete();
        } catch (RuntimeException failure) {
            VaultRenderOptimization.LOGGER.warn("Failed to delete unloaded Create ContraptionRenderingWorld", failure);
        }
    }
}
