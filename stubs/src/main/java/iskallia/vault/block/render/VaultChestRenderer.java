// Stand-in for Vault Hunters' vault chest renderer: makes the brightness combiner for each chest it draws.
package iskallia.vault.block.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BrightnessCombiner;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class VaultChestRenderer {
    public BrightnessCombiner<?> lastCombiner;

    public void customRender(ChestBlockEntity chest, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                             int combinedLight, int combinedOverlay) {
        // The combiner is only stored and no chest is drawn, unlike the mod's renderer, which
        // draws the chest.
        BrightnessCombiner<ChestBlockEntity> combiner = new BrightnessCombiner<>();
        lastCombiner = combiner;
    }
}
