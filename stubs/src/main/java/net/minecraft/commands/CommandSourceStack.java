// Stand-in for Minecraft's command source: its replies go to chat (printed, and kept).
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.TextComponent;

public class CommandSourceStack {
    /** Every reply, in order. */
    public final List<String> chat = new ArrayList<>();

    /**
     * allowLogging is ignored here; when it is true, Minecraft also tells operators.
     */
    public void m_81354_(TextComponent message, boolean allowLogging) {
        chat.add(message.getString());
        System.out.println(message.getString());
    }
}
