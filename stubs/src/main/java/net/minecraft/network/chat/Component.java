// Stand-in for Minecraft's chat component type: text that can be read as a plain string.
package net.minecraft.network.chat;

public interface Component {
    String getString();
}
