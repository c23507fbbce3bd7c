// Stand-in for Minecraft's atlas sprite: its area of the atlas.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SpriteCoordinateExpander;

public class TextureAtlasSprite {
    public final float u0;
    public final float u1;
    public final float v0;
    public final float v1;

    public TextureAtlasSprite(float u0, float u1, float v0, float v1) {
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public VertexConsumer m_118381_(VertexConsumer consumer) {
        return new SpriteCoordinateExpander(consumer, this);
    }
}
