// Stand-in for Flywheel's per-level instance world: records its deletion.
package com.jozufozu.flywheel.backend.instancing;

public class InstanceWorld {
    public int deletes;

    public void delete() {
        this.deletes++;
    }
}
