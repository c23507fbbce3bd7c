// Stand-in for Vault Hunters' HUD item drawing: a GUI item (model, then decorations) and a uses bar, each drawn at once.
package iskallia.vault.client.render.hud;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;

public final class InventoryHudHelper {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 0xA0000;

    public static void renderScaledGuiItem(PoseStack poseStack, ItemStack stack, int x, int y, boolean drawDecorations,
                                           float alpha, String countOverride, boolean grayscale,
                                           float grayscaleBrightness) {
        Minecraft mc = Minecraft.m_91087_();
        ItemRenderer itemRenderer = mc.m_91291_();
        BakedModel model = itemRenderer.getModel(stack);
        mc.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).m_117960_(false, false);
        RenderSystem.m_157456_(0, TextureAtlas.LOCATION_BLOCKS);
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        float shade = grayscale ? grayscaleBrightness : 1.0F;
        RenderSystem.m_157429_(shade, shade, shade, alpha);
        PoseStack modelView = RenderSystem.m_157191_();
        modelView.m_85836_();
        modelView.translate(x + 8.0D, y + 8.0D, 100.0D);
        modelView.scale(16.0F, -16.0F, 16.0F);
        RenderSystem.m_157182_();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.getInstance().getBuilder());
        boolean flat = !model.m_7547_();
        if (flat) {
            Lighting.m_84930_();
        }
        itemRenderer.m_115143_(stack, ItemTransforms.TransformType.GUI, false, new PoseStack(), buffers, FULL_BRIGHT,
                NO_OVERLAY, model);
        buffers.m_109911_();
        if (flat) {
            Lighting.m_84931_();
        }
        modelView.m_85849_();
        RenderSystem.m_157182_();
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        if (drawDecorations) {
            itemRenderer.m_115174_(mc.font, stack, x, y, countOverride);
        }
    }

    /** A black background bar and the coloured fill over it, as two draws. */
    public static void renderUsesBar(PoseStack poseStack, ItemStack stack, int x, int y, float scale) {
        int barWidth = stack.m_150948_();
        if (stack.m_41773_() <= 0 || stack.m_41773_() >= stack.m_41776_()) {
            return;
        }
        int barColor = stack.m_150949_();
        int barX = (int) (x + 2.0F * scale);
        int barY = (int) (y + 13.0F * scale);
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        RenderSystem.m_69465_();
        RenderSystem.m_69472_();
        RenderSystem.m_69461_();
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        fill(matrix, barX, barY, (int) (13.0F * scale), (int) (2.0F * scale), 0, 0, 0);
        fill(matrix, barX, barY, (int) (barWidth * scale), (int) (1.0F * scale),
                barColor >> 16 & 0xFF, barColor >> 8 & 0xFF, barColor & 0xFF);
        RenderSystem.m_69478_();
        RenderSystem.m_69493_();
        RenderSystem.m_69482_();
    }

    private static void fill(Matrix4f matrix, int x, int y, int w, int h, int r, int g, int b) {
        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        builder.m_85982_(matrix, x, y, 0).m_6122_(r, g, b, 255).m_5752_();
        builder.m_85982_(matrix, x, y + h, 0).m_6122_(r, g, b, 255).m_5752_();
        builder.m_85982_(matrix, x + w, y + h, 0).m_6122_(r, g, b, 255).m_5752_();
        builder.m_85982_(matrix, x + w, y, 0).m_6122_(r, g, b, 255).m_5752_();
        builder.m_85721_();
        BufferUploader.m_85761_(builder);
    }
}
