// Stand-in for Create's per-level contraption renderer: holds the render info of each contraption; records its deletion.
package com.simibubi.create.content.contraptions.render;

import java.util.ArrayList;
import java.util.List;

public class ContraptionRenderingWorld<C> {
    public final List<C> renderInfos = new ArrayList<>();
    public int deletes;

    public void delete() {
        this.renderInfos.clear();
        this.deletes++;
    }
}
