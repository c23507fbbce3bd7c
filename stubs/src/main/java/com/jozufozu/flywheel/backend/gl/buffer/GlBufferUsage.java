// Stand-in for Flywheel's GL buffer usage hints.
package com.jozufozu.flywheel.backend.gl.buffer;

import org.lwjgl.opengl.GL15;

public enum GlBufferUsage {
    /**
     * Flywheel's enum has more hints.
     */
    STATIC_DRAW(GL15.GL_STATIC_DRAW),
    DYNAMIC_DRAW(GL15.GL_DYNAMIC_DRAW);

    public final int glEnum;

    GlBufferUsage(int glEnum) {
        this.glEnum = glEnum;
    }
}
