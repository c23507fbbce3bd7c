// Stand-in for Flywheel's struct writer: writes one instance at the buffer's position and moves past it.
package com.jozufozu.flywheel.api.struct;

public interface StructWriter<S> {
    void write(S struct);
}
