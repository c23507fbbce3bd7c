// Stand-in for Minecraft's sound library: its static and streaming channel pools.
package com.mojang.blaze3d.audio;

public class Library {
    private final ChannelPool staticChannels = new ChannelPool(8);
    private final ChannelPool streamingChannels = new ChannelPool(4);

    /** Takes a channel from the streaming or the static pool; false when that pool is full. */
    public boolean acquireChannel(boolean streaming) {
        return (streaming ? streamingChannels : staticChannels).acquire();
    }

    public static class ChannelPool {
        private final int max;
        /**
         * Never lowered here; Minecraft's pools take released channels back.
         */
        private int used;

        public ChannelPool(int max) {
            this.max = max;
        }

        public boolean acquire() {
            if (used >= max) {
                return false;
            }
            used++;
            return true;
        }

        public int m_6500_() {
            return used;
        }

        public int m_6492_() {
            return max;
        }
    }
}
