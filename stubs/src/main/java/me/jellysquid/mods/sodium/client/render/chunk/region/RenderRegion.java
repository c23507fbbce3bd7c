// Stand-in for Embeddium's render region: a group of sections sharing GPU buffers.
package me.jellysquid.mods.sodium.client.render.chunk.region;

import java.util.LinkedHashSet;
import java.util.Set;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSection;

public class RenderRegion {
    private final Set<RenderSection> chunks = new LinkedHashSet<>();

    public void addChunk(RenderSection chunk) {
        this.chunks.add(chunk);
    }

    public void removeChunk(RenderSection chunk) {
        this.chunks.remove(chunk);
    }

    public boolean isEmpty() {
        return this.chunks.isEmpty();
    }

    public void deleteResources(CommandList commandList) {
        // The stand-in holds no GPU buffers to delete.
    }
}
