// Stand-in for Minecraft's client: the one instance holding the level, player, renderers and window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public GameRenderer f_91063_ = new GameRenderer();
    public boolean f_90980_ = true;
    private final Window window = new Window();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    public final Font font = new Font();
    private final TextureManager textureManager = new TextureManager();

    /**
     * A client is created on the first call here, unlike Minecraft, whose getInstance only returns
     * the instance its constructor stored.
     */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
