// Stand-in for Forge's level events; Unload is posted when a level is unloaded.
package net.minecraftforge.event.world;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class WorldEvent extends Event {
    /**
     * The level is dropped; Forge's event keeps it for getWorld().
     */
    public WorldEvent(LevelAccessor world) {
    }

    public static class Unload extends WorldEvent {
        public Unload(LevelAccessor world) {
            super(world);
        }
    }
}
