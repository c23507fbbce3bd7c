package dev.syrelin.vault_render_optimization.mixin;

import com.jozufozu.flywheel.Flywheel;
import com.jozufozu.flywheel.api.InstanceData;
import com.jozufozu.flywheel.api.struct.Instanced;
import com.jozufozu.flywheel.api.struct.StructWriter;
import com.jozufozu.flywheel.backend.gl.buffer.GlBuffer;
import com.jozufozu.flywheel.backend.gl.buffer.GlBufferType;
import com.jozufozu.flywheel.backend.gl.buffer.GlBufferUsage;
import com.jozufozu.flywheel.backend.gl.buffer.MappedBuffer;
import com.jozufozu.flywheel.backend.gl.buffer.MappedGlBuffer;
import com.jozufozu.flywheel.backend.instancing.AbstractInstancer;
import com.jozufozu.flywheel.backend.instancing.instancing.GPUInstancer;
import com.jozufozu.flywheel.core.layout.BufferLayout;

import dev.syrelin.vault_render_optimization.client.create.FlywheelGpuCleanup;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Changes how Flywheel's GPUInstancer uploads its instance buffer when dynamic buffer updates are enabled:
 *
 * 1. {@code @Redirect} on {@code init()}: the instance VBO is created with {@code DYNAMIC_DRAW} usage.
 *
 * 2. {@code @Inject} on {@code updateBuffer()} HEAD with {@code cancellable = true}:
 *    small buffers are rewritten in full through
 *    {@code glMapBufferRange(MAP_WRITE_BIT | MAP_INVALIDATE_BUFFER_BIT)}, so the driver may
 *    discard the old contents instead of waiting on them. Larger buffers keep the stock upload.
 */
@Mixin(value = GPUInstancer.class, remap = false)
public abstract class FlywheelGpuInstancerBufferMixin<D extends InstanceData> extends AbstractInstancer<D> {

    /**
     * Orphan-rewrite above this capacity falls back to the stock upload.
     */
    @Unique
    private static final long VRO$MAX_ORPHAN_REWRITE_BYTES = 512L * 1024L;

    @Shadow private GlBuffer instanceVBO;

    @Shadow @Final private BufferLayout instanceFormat;

    @Shadow @Final private Instanced<D> instancedType;

    /**
     * Never called; mixin constructors are not merged, it only satisfies the superclass
     * constructor.
     */
    protected FlywheelGpuInstancerBufferMixin() {
        super(null, null);
    }

    /**
     * Creates the instance VBO with {@code DYNAMIC_DRAW} usage when dynamic buffer updates are enabled.
     *
     * @param type the buffer type passed by {@code init()}
     * @return a new {@link MappedGlBuffer}
     */
    @Redirect(method = "init",
              at = @At(value = "NEW", target = "(Lcom/jozufozu/flywheel/backend/gl/buffer/GlBufferType;)Lcom/jozufozu/flywheel/backend/gl/buffer/MappedGlBuffer;"),
              remap = false)
    private MappedGlBuffer vro$useDynamicDrawUsage(GlBufferType type) {
        // Decided once at buffer creation, so toggling the option later does not change usage for
        // VBOs already created.
        if (FlywheelGpuCleanup.shouldUseDynamicBufferUpdates()) {
            return new MappedGlBuffer(type, GlBufferUsage.DYNAMIC_DRAW);
        }
        return new MappedGlBuffer(type);
    }

    /**
     * Writes every instance into the full, invalidated buffer range and cancels the stock upload.
     * Returns without cancelling when the buffer is empty, too small for the data, larger than
     * {@link #VRO$MAX_ORPHAN_REWRITE_BYTES}, or cannot be mapped.
     */
    @Inject(method = "updateBuffer",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void vro$orphanRewriteDynamicBuffer(CallbackInfo ci) {
        if (!FlywheelGpuCleanup.shouldUseDynamicBufferUpdates()) return;

        int size = this.data.size();
        // Nothing to upload; falls through to the stock method.
        if (size <= 0) return;

        if (!(this.instanceVBO instanceof MappedGlBuffer mappedVbo)) {
            return;
        }

        long capacity = mappedVbo.getCapacity();
        // Widened to long before multiplying so a large count times stride cannot overflow int.
        long usedBytes = (long) size * this.instanceFormat.getStride();
        // Every instance must fit in the existing capacity; growth is left to the stock path.
        if (capacity <= 0L || usedBytes <= 0L || usedBytes > capacity
                || capacity > VRO$MAX_ORPHAN_REWRITE_BYTES) {
            return;
        }

        // Maps the whole capacity with invalidate, so anything past usedBytes is undefined
        // afterwards and only the first size entries are valid.
        ByteBuffer raw = GL30.glMapBufferRange(
                mappedVbo.getType().glEnum,
                0L,
                capacity,
                GL30.GL_MAP_WRITE_BIT | GL30.GL_MAP_INVALIDATE_BUFFER_BIT);
        // A failed map leaves the stock upload to run.
        if (raw == null) return;

        try (MappedBuffer mapped = new MappedBuffer(mappedVbo, raw, 0L, capacity)) {
            StructWriter<D> writer = this.instancedType.getWriter(mapped);
            for (int i = 0; i < size; i++) {
                D instance = this.data.get(i);
                // Every instance is rewritten because the old contents were discarded, so dirty
                // flags are cleared for all of them, not only for dirty ones.
                instance.checkDirtyAndClear();
                writer.write(instance);
            }
        } catch (Exception e) {
            Flywheel.LOGGER.error("Error updating GPUInstancer with invalidated buffer:", e);
        }

        // Cancels even after a logged exception, so a write failure is not retried by the stock
        // upload in the same call.
        ci.cancel();
    }
}
