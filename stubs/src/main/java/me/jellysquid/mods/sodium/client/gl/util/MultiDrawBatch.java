// Stand-in for Embeddium's multi-draw batch: pointer, count and base-vertex lists in native memory.
package me.jellysquid.mods.sodium.client.gl.util;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryUtil;

public final class MultiDrawBatch {
    private PointerBuffer bufPointer;
    private IntBuffer bufCount;
    private IntBuffer bufBaseVertex;
    private int count;

    public MultiDrawBatch(int capacity) {
        this.bufPointer = MemoryUtil.memAllocPointer(capacity);
        this.bufCount = MemoryUtil.memAllocInt(capacity);
        this.bufBaseVertex = MemoryUtil.memAllocInt(capacity);
    }

    public void begin() {
        this.bufPointer.clear();
        this.bufCount.clear();
        this.bufBaseVertex.clear();
        this.count = 0;
    }

    public void add(long pointer, int count, int baseVertex) {
        if (this.count == this.bufCount.capacity()) {
            int capacity = this.count * 2;
            this.bufPointer = MemoryUtil.memRealloc(this.bufPointer, capacity);
            this.bufCount = MemoryUtil.memRealloc(this.bufCount, capacity);
            this.bufBaseVertex = MemoryUtil.memRealloc(this.bufBaseVertex, capacity);
        }
        this.bufPointer.put(pointer);
        this.bufCount.put(count);
        this.bufBaseVertex.put(baseVertex);
        this.count++;
    }

    public void end() {
        this.bufPointer.flip();
        this.bufCount.flip();
        this.bufBaseVertex.flip();
    }

    public boolean isEmpty() {
        return this.count <= 0;
    }

    public PointerBuffer getPointerBuffer() {
        return this.bufPointer;
    }

    public IntBuffer getCountBuffer() {
        return this.bufCount;
    }

    public IntBuffer getBaseVertexBuffer() {
        return this.bufBaseVertex;
    }
}
