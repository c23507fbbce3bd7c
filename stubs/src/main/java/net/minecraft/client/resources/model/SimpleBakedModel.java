// Stand-in for Minecraft's simple baked model: its unculled quads and its quads per culled face.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

public class SimpleBakedModel {
    protected final List<BakedQuad> f_119480_;
    protected final Map<Direction, List<BakedQuad>> f_119481_;

    public SimpleBakedModel(List<BakedQuad> unculledFaces, Map<Direction, List<BakedQuad>> culledFaces) {
        this.f_119480_ = unculledFaces;
        this.f_119481_ = culledFaces;
    }

    /** The quads of a culled face, or the unculled ones for a null face. */
    public List<BakedQuad> getQuads(Direction side) {
        return side == null ? f_119480_ : f_119481_.get(side);
    }
}
