// Stand-in for Forge's tick events: client ticks and per-frame render ticks, each at START and END.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    public static class RenderTickEvent extends TickEvent {
        /**
         * renderTickTime is dropped; Forge keeps it as a field.
         */
        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(phase);
        }
    }
}
