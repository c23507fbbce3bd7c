// Stand-in for Flywheel's GPU instancer: keeps its instances in an instance VBO, uploading the dirty ones before each draw.
package com.jozufozu.flywheel.backend.instancing.instancing;

import com.jozufozu.flywheel.api.InstanceData;
import com.jozufozu.flywheel.api.struct.Instanced;
import com.jozufozu.flywheel.api.struct.StructWriter;
import com.jozufozu.flywheel.backend.gl.buffer.GlBuffer;
import com.jozufozu.flywheel.backend.gl.buffer.GlBufferType;
import com.jozufozu.flywheel.backend.gl.buffer.MappedBuffer;
import com.jozufozu.flywheel.backend.gl.buffer.MappedGlBuffer;
import com.jozufozu.flywheel.backend.instancing.AbstractInstancer;
import com.jozufozu.flywheel.core.layout.BufferLayout;

public class GPUInstancer<D extends InstanceData> extends AbstractInstancer<D> {
    private final BufferLayout instanceFormat;
    private final Instanced<D> instancedType;
    private GlBuffer instanceVBO;
    public int stockUploads;

    public GPUInstancer(Instanced<D> type, Object model) {
        super(type::create, model);
        this.instancedType = type;
        this.instanceFormat = type.getLayout();
    }

    public void init() {
        this.instanceVBO = new MappedGlBuffer(GlBufferType.ARRAY_BUFFER);
    }

    public GlBuffer getInstanceVBO() {
        return this.instanceVBO;
    }

    /**
     * This stub only uploads instances; Flywheel's render also draws them.
     */
    public void render() {
        if (this.instanceVBO == null) init();
        this.instanceVBO.bind();
        updateBuffer();
        this.instanceVBO.unbind();
    }

    private void updateBuffer() {
        // stockUploads is a stub-only counter of upload passes, empty ones included.
        this.stockUploads++;
        int size = this.data.size();
        if (size == 0) return;
        int stride = this.instanceFormat.getStride();
        long length = (long) size * stride;
        boolean reallocated = this.instanceVBO.ensureCapacity(length);
        try (MappedBuffer buffer = this.instanceVBO.getBuffer(0, length)) {
            StructWriter<D> writer = this.instancedType.getWriter(buffer);
            for (int i = 0; i < size; i++) {
                D instance = this.data.get(i);
                if (instance.checkDirtyAndClear() || reallocated) {
                    buffer.position(i * stride);
                    writer.write(instance);
                }
            }
        }
    }
}
