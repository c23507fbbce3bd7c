// Stand-in for Flywheel's GL vertex array object: records its deletion.
package com.jozufozu.flywheel.backend.gl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlVertexArray {
    public static final List<GlVertexArray> DELETED = new CopyOnWriteArrayList<>();

    public void delete() {
        DELETED.add(this);
    }
}
