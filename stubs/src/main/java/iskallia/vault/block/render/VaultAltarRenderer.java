// Stand-in for Vault Hunters' vault altar renderer: a marker over each of the four item slots and a progress label.
package iskallia.vault.block.render;

import com.mojang.blaze3d.vertex.PoseStack;

import iskallia.vault.block.entity.VaultAltarTileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.TextComponent;

public class VaultAltarRenderer {
    public int translationsMade;
    public TextComponent lastLabel;

    public void render(VaultAltarTileEntity altar, float partialTicks, PoseStack poseStack, MultiBufferSource buffers,
                       int combinedLight, int combinedOverlay) {
        for (int i = 0; i < 4; i++) {
            double[] slot = getTranslation(i);
            poseStack.m_85836_();
            poseStack.translate(slot[0], slot[1], slot[2]);
            Minecraft.m_91087_().font.drawInBatch("*", 0, 0, 0xFFFFFF, poseStack.m_85850_().m_85861_(), buffers);
            poseStack.m_85849_();
        }
        String text = altar.given >= altar.required ? "Complete" : altar.given + " / " + altar.required;
        lastLabel = new TextComponent(text);
        poseStack.m_85836_();
        poseStack.translate(0.5D, 1.8D, 0.5D);
        Minecraft.m_91087_().font.drawInBatch(lastLabel.getString(), 0, 0, 0xFFFFFF, poseStack.m_85850_().m_85861_(),
                buffers);
        poseStack.m_85849_();
    }

    /** Where an item slot's marker floats over the altar. */
    public double[] getTranslation(int index) {
        translationsMade++;
        return switch (index) {
            case 0 -> new double[] {0.95D, 1.35D, 0.05D};
            case 1 -> new double[] {0.95D, 1.35D, 0.95D};
            case 2 -> new double[] {0.05D, 1.35D, 0.95D};
            default -> new double[] {0.05D, 1.35D, 0.05D};
        };
    }
}
