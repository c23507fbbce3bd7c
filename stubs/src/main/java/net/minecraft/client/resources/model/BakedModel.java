// Stand-in for Minecraft's baked model: whether it is lit like a block (3D) or flat.
package net.minecraft.client.resources.model;

public interface BakedModel {
    boolean m_7547_();
}
