// Stand-in for Minecraft's item display transforms: the display contexts.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public enum TransformType {
        /**
         * Only GUI exists here; Minecraft has more display contexts.
         */
        GUI
    }
}
