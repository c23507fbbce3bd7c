// Stand-in for Minecraft's block-state model variant: the model it points at.
package net.minecraft.client.renderer.block.model;

import net.minecraft.resources.ResourceLocation;

public class Variant {
    private final ResourceLocation modelLocation;

    public Variant(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    public ResourceLocation m_111883_() {
        return modelLocation;
    }
}
