// Stand-in for Vault Hunters' HUD bar art: quads of a lazily built 128x256 bar atlas, each drawn at once.
package iskallia.vault.client.render.hud.modern;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix4f;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class HudBarArt {
    private static ResourceLocation ATLAS;

    private static void ensureBuilt() {
        if (ATLAS == null) {
            ATLAS = new ResourceLocation("the_vault", "hud/bar_art");
        }
    }

    public static void blit(PoseStack poseStack, float x, float y, int w, int h, int u, int v, float alpha) {
        ensureBuilt();
        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        RenderSystem.m_157427_(GameRenderer::m_172814_);
        RenderSystem.m_157456_(0, ATLAS);
        int a = Math.round(Mth.m_14036_(alpha, 0.0F, 1.0F) * 255);
        float u0 = u / 128.0F;
        float v0 = v / 256.0F;
        float u1 = (u + w) / 128.0F;
        float v1 = (v + h) / 256.0F;
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
        builder.m_85982_(matrix, x, y + h, 0).m_6122_(255, 255, 255, a).m_7421_(u0, v1).m_5752_();
        builder.m_85982_(matrix, x + w, y + h, 0).m_6122_(255, 255, 255, a).m_7421_(u1, v1).m_5752_();
        builder.m_85982_(matrix, x + w, y, 0).m_6122_(255, 255, 255, a).m_7421_(u1, v0).m_5752_();
        builder.m_85982_(matrix, x, y, 0).m_6122_(255, 255, 255, a).m_7421_(u0, v0).m_5752_();
        builder.m_85721_();
        BufferUploader.m_85761_(builder);
    }
}
