// Stand-in for Embeddium's chunk render list: visible sections grouped by region, in insertion order.
package me.jellysquid.mods.sodium.client.render.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

public class ChunkRenderList {
    private final Map<RenderRegion, List<RenderSection>> entries = new LinkedHashMap<>();

    public void add(RenderSection render) {
        this.entries.computeIfAbsent(render.getRegion(), region -> new ArrayList<>()).add(render);
    }

    public void clear() {
        this.entries.clear();
    }

    public Iterable<Map.Entry<RenderRegion, List<RenderSection>>> sorted(boolean reverse) {
        List<Map.Entry<RenderRegion, List<RenderSection>>> list = new ArrayList<>(this.entries.entrySet());
        if (reverse) {
            Collections.reverse(list);
        }
        return list;
    }
}
