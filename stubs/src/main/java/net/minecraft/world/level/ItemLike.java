// Stand-in for Minecraft's item-like: anything an item stack can be made of.
package net.minecraft.world.level;

public interface ItemLike {
}
