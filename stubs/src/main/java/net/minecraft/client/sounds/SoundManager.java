// Stand-in for Minecraft's sound manager: its empty sound.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;

public class SoundManager {
    public static final Sound f_120344_ = new Sound("minecraft:empty", false, 16);
}
