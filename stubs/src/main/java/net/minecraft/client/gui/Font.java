// Stand-in for Minecraft's font: every character but a space is one quad of the font texture, 6 pixels wide.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class Font {
    public static final ResourceLocation DEFAULT_FONT = new ResourceLocation("minecraft", "default");
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** Queues the text's quads in the buffer source; returns the x after the text. */
    public float drawInBatch(String text, float x, float y, int color, Matrix4f matrix, MultiBufferSource buffers) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.text(DEFAULT_FONT));
        // A colour without alpha bits is drawn opaque.
        int alpha = (color >>> 24) == 0 ? 255 : color >>> 24;
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                continue;
            }
            float x0 = x + i * CHAR_WIDTH;
            float u0 = (c & 15) / 16.0F;
            float v0 = (c >> 4 & 15) / 16.0F;
            consumer.m_85982_(matrix, x0, y, 0).m_6122_(red, green, blue, alpha).m_7421_(u0, v0).m_5752_();
            consumer.m_85982_(matrix, x0, y + 8, 0).m_6122_(red, green, blue, alpha).m_7421_(u0, v0 + 0.0625F).m_5752_();
            consumer.m_85982_(matrix, x0 + 5, y + 8, 0).m_6122_(red, green, blue, alpha)
                    .m_7421_(u0 + 0.0625F, v0 + 0.0625F).m_5752_();
            consumer.m_85982_(matrix, x0 + 5, y, 0).m_6122_(red, green, blue, alpha).m_7421_(u0 + 0.0625F, v0).m_5752_();
        }
        return x + width(text);
    }
}
