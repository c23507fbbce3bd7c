// Stand-in for Minecraft's audio listener: where sounds are heard from.
package com.mojang.blaze3d.audio;

import net.minecraft.world.phys.Vec3;

public class Listener {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);

    public void setListenerPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 m_83736_() {
        return position;
    }
}
