// Stand-in for Forge's client setup event, posted on each mod's event bus after construction.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
