// Stand-in for Minecraft's item registry constants.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_42415_ = new Item("diamond");
}
