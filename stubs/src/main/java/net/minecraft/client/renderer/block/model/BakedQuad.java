// Stand-in for Minecraft's baked quad: vertex data and its face.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    public final int[] vertices;
    public final Direction direction;

    public BakedQuad(int[] vertices, Direction direction) {
        this.vertices = vertices;
        this.direction = direction;
    }
}
