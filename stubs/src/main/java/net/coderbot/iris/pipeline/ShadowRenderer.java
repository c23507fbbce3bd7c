// Stand-in for Oculus's shadow renderer: the shadow-pass flag and the block entities it draws.
package net.coderbot.iris.pipeline;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public class ShadowRenderer {
    public static boolean ACTIVE;
    public static List<BlockEntity> visibleBlockEntities;
}
