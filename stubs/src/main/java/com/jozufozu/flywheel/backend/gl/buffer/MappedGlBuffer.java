// Stand-in for Flywheel's mapped GL buffer: writes go through glMapBufferRange on the bound buffer.
package com.jozufozu.flywheel.backend.gl.buffer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL30;

public class MappedGlBuffer extends GlBuffer {
    public MappedGlBuffer(GlBufferType type) {
        this(type, GlBufferUsage.STATIC_DRAW);
    }

    public MappedGlBuffer(GlBufferType type, GlBufferUsage usage) {
        super(type, usage);
    }

    @Override
    public MappedBuffer getBuffer(long offset, long length) {
        // Without a GL context this stub slices its storage instead of mapping GL memory like
        // Flywheel.
        ByteBuffer raw = this.handle != 0
                ? GL30.glMapBufferRange(this.type.glEnum, offset, length, GL30.GL_MAP_WRITE_BIT)
                : this.storage.slice((int) offset, (int) length);
        return new MappedBuffer(this, raw, offset, length);
    }
}
