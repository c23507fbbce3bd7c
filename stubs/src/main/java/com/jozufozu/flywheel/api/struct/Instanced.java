// Stand-in for Flywheel's instanced struct type: creates instances, gives their buffer layout and writes them into a mapped buffer.
package com.jozufozu.flywheel.api.struct;

import com.jozufozu.flywheel.backend.gl.buffer.MappedBuffer;
import com.jozufozu.flywheel.core.layout.BufferLayout;

public interface Instanced<S> {
    S create();

    BufferLayout getLayout();

    StructWriter<S> getWriter(MappedBuffer buffer);
}
