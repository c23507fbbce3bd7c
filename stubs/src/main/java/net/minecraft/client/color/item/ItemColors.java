// Stand-in for Minecraft's item tint registry.
package net.minecraft.client.color.item;

public class ItemColors {
}
