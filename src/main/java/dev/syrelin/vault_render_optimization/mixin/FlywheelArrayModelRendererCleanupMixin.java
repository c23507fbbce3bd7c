package dev.syrelin.vault_render_optimization.mixin;

import com.jozufozu.flywheel.backend.gl.GlVertexArray;
import com.jozufozu.flywheel.backend.model.ArrayModelRenderer;

import dev.syrelin.vault_render_optimization.client.create.FlywheelGpuCleanup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shadows the VAO field in {@link ArrayModelRenderer},
 * allowing VRO to delete the OpenGL Vertex Array Object behind it.
 *
 * Injects into the end of {@code delete()} to clean up the VAO itself.
 */
@Mixin(value = ArrayModelRenderer.class, remap = false)
public abstract class FlywheelArrayModelRendererCleanupMixin {

    @Shadow
    protected GlVertexArray vao;

    @Shadow
    protected boolean initialized;

    @Inject(method = "delete", at = @At("TAIL"), remap = false)
    private void vro$deleteVao(CallbackInfo ci) {
        // With the option off, Flywheel's own delete() behavior is left as is.
        if (!FlywheelGpuCleanup.shouldFixFlywheelLeaks()) return;

        if (this.vao != null) {
            this.vao.delete();
            // Nulling the field and clearing initialized stops a second delete() from deleting the
            // same VAO twice.
            this.vao = null;
            this.initialized = false;
        }
    }
}
