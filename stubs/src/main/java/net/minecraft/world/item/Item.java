// Stand-in for Minecraft's item type, known by its id.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
