// Stand-in for Minecraft's game-test debug renderer: its markers by block position.
package net.minecraft.client.renderer.debug;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class GameTestDebugRenderer {
    private final Map<BlockPos, Marker> f_113512_ = new HashMap<>();

    public void addMarker(BlockPos pos, int color, String text, int removeAfterMillis) {
        f_113512_.put(pos, new Marker(color, text, System.currentTimeMillis() + removeAfterMillis));
    }

    record Marker(int color, String text, long removeAtTime) {
    }
}
