// Stand-in for Flywheel's instancer base: the instances of one model, created from a factory.
package com.jozufozu.flywheel.backend.instancing;

import com.jozufozu.flywheel.api.InstanceData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public abstract class AbstractInstancer<D extends InstanceData> {
    protected final Supplier<D> factory;
    protected final List<D> data = new ArrayList<>();

    protected AbstractInstancer(Supplier<D> factory, Object model) {
        this.factory = factory;
    }

    public D createInstance() {
        D instance = this.factory.get();
        instance.markDirty();
        this.data.add(instance);
        return instance;
    }
}
