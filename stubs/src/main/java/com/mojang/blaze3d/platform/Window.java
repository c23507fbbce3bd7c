// Stand-in for Minecraft's game window: its GUI-scaled size.
package com.mojang.blaze3d.platform;

public final class Window {
    public int guiScaledWidth = 427;
    public int guiScaledHeight = 240;

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
