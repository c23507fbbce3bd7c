// Stand-in for Minecraft's item lighting setups: records which one is in force.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

public final class Lighting {
    public static void m_84930_() {
        RenderSystem.lighting = "flat";
    }

    public static void m_84931_() {
        RenderSystem.lighting = "3d";
    }
}
