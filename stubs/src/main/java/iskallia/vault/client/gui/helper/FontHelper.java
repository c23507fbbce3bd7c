// Stand-in for Vault Hunters' font helper: text with a one-pixel border, drawn through an immediate buffer source.
package iskallia.vault.client.gui.helper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.math.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

public final class FontHelper {
    /** Draws the border (the text moved one pixel each way) and then the text; returns the x after the text. */
    public static float drawStringWithBorder(PoseStack poseStack, Component text, float x, float y, int color,
                                             int borderColor) {
        Font font = Minecraft.m_91087_().font;
        String string = text.getString();
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.getInstance().getBuilder());
        font.drawInBatch(string, x - 1, y, borderColor, matrix, buffers);
        font.drawInBatch(string, x + 1, y, borderColor, matrix, buffers);
        font.drawInBatch(string, x, y - 1, borderColor, matrix, buffers);
        font.drawInBatch(string, x, y + 1, borderColor, matrix, buffers);
        float end = font.drawInBatch(string, x, y, color, matrix, buffers);
        buffers.m_109911_();
        return end;
    }
}
