// Stand-in for Flywheel's GL buffer binding targets.
package com.jozufozu.flywheel.backend.gl.buffer;

import org.lwjgl.opengl.GL15;

public enum GlBufferType {
    /**
     * Flywheel's enum has more targets.
     */
    ARRAY_BUFFER(GL15.GL_ARRAY_BUFFER);

    public final int glEnum;

    GlBufferType(int glEnum) {
        this.glEnum = glEnum;
    }
}
