// Stand-in for Flywheel's instanced material group: owns the model allocator its materials draw from.
package com.jozufozu.flywheel.backend.instancing.instancing;

import com.jozufozu.flywheel.backend.model.ModelAllocator;

public class InstancedMaterialGroup {
    private ModelAllocator allocator;

    public InstancedMaterialGroup(ModelAllocator allocator) {
        this.allocator = allocator;
    }

    /** Deletes the group's materials; the allocator is left as it is. */
    public void delete() {
    }
}
