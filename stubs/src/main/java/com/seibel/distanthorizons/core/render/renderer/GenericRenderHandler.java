// Stand-in for Distant Horizons' generic render handler: the box groups registered for rendering, by id.
package com.seibel.distanthorizons.core.render.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GenericRenderHandler {
    private final Map<Long, RenderableBoxGroup> boxGroupById = new ConcurrentHashMap<>();

    public void add(RenderableBoxGroup group) {
        this.boxGroupById.put(group.id, group);
    }

    public Map<Long, RenderableBoxGroup> getBoxGroups() {
        return this.boxGroupById;
    }
}
