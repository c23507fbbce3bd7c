// Stand-in for Flywheel's model allocator: where a material group's models get their vertex storage.
package com.jozufozu.flywheel.backend.model;

public interface ModelAllocator {
}
