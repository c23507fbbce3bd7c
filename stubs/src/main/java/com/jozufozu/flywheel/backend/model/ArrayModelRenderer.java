// Stand-in for Flywheel's array model renderer: draws a model through a vertex array created on first draw.
package com.jozufozu.flywheel.backend.model;

import com.jozufozu.flywheel.backend.gl.GlVertexArray;

public class ArrayModelRenderer {
    protected GlVertexArray vao;
    protected boolean initialized;

    public void draw() {
        if (!this.initialized) {
            this.vao = new GlVertexArray();
            this.initialized = true;
        }
    }

    /** Frees the model's buffers; the vertex array is left as it is. */
    public void delete() {
    }
}
