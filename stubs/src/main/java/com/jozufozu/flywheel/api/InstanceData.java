// Stand-in for Flywheel's instance data: one instance of a model, with a dirty flag set when it changes.
package com.jozufozu.flywheel.api;

public abstract class InstanceData {
    protected boolean dirty;

    public void markDirty() {
        this.dirty = true;
    }

    public boolean checkDirtyAndClear() {
        boolean wasDirty = this.dirty;
        this.dirty = false;
        return wasDirty;
    }
}
