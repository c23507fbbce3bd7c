// Stand-in for Flywheel's model pool: a model allocator backed by one GPU buffer; records its deletion.
package com.jozufozu.flywheel.backend.model;

public class ModelPool implements ModelAllocator {
    public int deletes;

    public void delete() {
        this.deletes++;
    }
}
