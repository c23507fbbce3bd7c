// Stand-in for Minecraft's player entity.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public Player(Level level) {
        super(level);
    }

    @Override
    protected float getEyeHeight() {
        // Fixed standing value; Minecraft's player eye height changes with pose.
        return 1.62F;
    }
}
