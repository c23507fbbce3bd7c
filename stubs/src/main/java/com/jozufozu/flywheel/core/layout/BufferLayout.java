// Stand-in for Flywheel's buffer layout: the byte size of one vertex or instance.
package com.jozufozu.flywheel.core.layout;

public class BufferLayout {
    private final int stride;

    public BufferLayout(int stride) {
        this.stride = stride;
    }

    public int getStride() {
        return this.stride;
    }
}
