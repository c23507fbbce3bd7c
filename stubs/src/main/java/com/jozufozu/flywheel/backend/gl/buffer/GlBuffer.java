// Stand-in for Flywheel's GL buffer: a real GL buffer object when a GL context is current, else a direct byte buffer in its place.
package com.jozufozu.flywheel.backend.gl.buffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL15;

public abstract class GlBuffer {
    protected final GlBufferType type;
    protected final GlBufferUsage usage;
    protected final int handle;
    protected long capacity;
    protected ByteBuffer storage;

    protected GlBuffer(GlBufferType type, GlBufferUsage usage) {
        this.type = type;
        this.usage = usage;
        // With no GL context this stub uses handle 0 and a direct byte buffer; Flywheel's GlBuffer
        // always creates a GL buffer.
        this.handle = hasGlContext() ? GL15.glGenBuffers() : 0;
    }

    public GlBufferType getType() {
        return this.type;
    }

    public long getCapacity() {
        return this.capacity;
    }

    public void bind() {
        if (this.handle != 0) GL15.glBindBuffer(this.type.glEnum, this.handle);
    }

    public void unbind() {
        if (this.handle != 0) GL15.glBindBuffer(this.type.glEnum, 0);
    }

    /** Reallocates the (bound) buffer when it holds fewer than size bytes, dropping its contents; true when it did. */
    public boolean ensureCapacity(long size) {
        if (size <= this.capacity) return false;
        if (this.handle != 0) {
            GL15.glBufferData(this.type.glEnum, size, this.usage.glEnum);
        } else {
            this.storage = ByteBuffer.allocateDirect((int) size);
        }
        this.capacity = size;
        return true;
    }

    public abstract MappedBuffer getBuffer(long offset, long length);

    static boolean hasGlContext() {
        try {
            return GL.getCapabilities() != null;
        } catch (IllegalStateException | LinkageError noContext) {
            return false;
        }
    }
}
