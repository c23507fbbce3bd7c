// Stand-in for Minecraft's dropped item entity: its age and bobbing offset.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private int age;
    public final float bobOffs = (float) (Math.random() * Math.PI * 2.0D);

    /**
     * The item and velocity are ignored here, unlike in Minecraft.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(level);
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }
}
