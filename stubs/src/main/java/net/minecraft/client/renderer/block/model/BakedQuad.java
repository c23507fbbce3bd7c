// Stand-in for Minecraft's baked quad: its vertex data.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    public final int[] vertices;

    /**
     * The direction is dropped here; Minecraft keeps it on the quad.
     */
    public BakedQuad(int[] vertices, Direction direction) {
        this.vertices = vertices;
    }
}
