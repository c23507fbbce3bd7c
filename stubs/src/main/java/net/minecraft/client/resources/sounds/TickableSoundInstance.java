// Stand-in for Minecraft's sound instance that is updated every tick while it plays.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
}
