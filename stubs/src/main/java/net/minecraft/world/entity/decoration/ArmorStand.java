// Stand-in for Minecraft's armor stand entity.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ArmorStand extends Entity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        setPos(x, y, z);
    }

    /**
     * Empty here, unlike Minecraft's arm toggle.
     */
    protected void setShowArms(boolean showArms) {
    }
}
