// Stand-in for Minecraft's texture atlas: the block atlas location.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
