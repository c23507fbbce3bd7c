// Stand-in for Flywheel's mapped buffer: a writable view of a mapped range of a GL buffer, unmapped on close.
package com.jozufozu.flywheel.backend.gl.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.opengl.GL15;

public class MappedBuffer implements AutoCloseable {
    private final GlBuffer owner;
    private final ByteBuffer internal;

    public MappedBuffer(GlBuffer owner, ByteBuffer internal, long offset, long length) {
        this.owner = owner;
        this.internal = internal.order(ByteOrder.nativeOrder());
    }

    public MappedBuffer position(int position) {
        this.internal.position(position);
        return this;
    }

    public MappedBuffer putInt(int value) {
        this.internal.putInt(value);
        return this;
    }

    @Override
    public void close() {
        if (this.owner.handle != 0) GL15.glUnmapBuffer(this.owner.type.glEnum);
    }
}
