// Stand-in for Minecraft's level renderer: the packed light of a block.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
    /**
     * Returns the stored value as is; Minecraft combines the sky and block light of the position.
     */
    public static int m_109541_(ClientLevel level, BlockPos pos) {
        return level.getLight(pos);
    }
}
