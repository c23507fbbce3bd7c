// Stand-in for Vault Hunters' HUD pixel shards: a small coloured quad drawn at once over the HUD.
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

public final class HudPixelShards {
    public static void draw(PoseStack poseStack, float partialTicks) {
        RenderSystem.m_157427_(GameRenderer::m_172811_);
        Matrix4f matrix = poseStack.m_85850_().m_85861_();
        BufferBuilder builder = Tesselator.getInstance().getBuilder();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        builder.m_85982_(matrix, 70, 4, 0).m_6122_(160, 90, 255, 255).m_5752_();
        builder.m_85982_(matrix, 70, 6, 0).m_6122_(160, 90, 255, 255).m_5752_();
        builder.m_85982_(matrix, 72, 6, 0).m_6122_(160, 90, 255, 255).m_5752_();
        builder.m_85982_(matrix, 72, 4, 0).m_6122_(160, 90, 255, 255).m_5752_();
        builder.m_85721_();
        BufferUploader.m_85761_(builder);
    }
}
