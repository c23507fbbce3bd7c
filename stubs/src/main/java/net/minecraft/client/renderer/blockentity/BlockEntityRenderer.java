// Stand-in for Minecraft's block-entity renderer type.
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<T> {
}
