// Stand-in for Minecraft's item renderer: a GUI item is one quad in its model's layer; its decoration is the label.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    private static final BakedModel FLAT_MODEL = () -> false;
    private final ItemColors itemColors = new ItemColors();
    /** The model each stack resolves to; a flat item model unless set. */
    public final Map<ItemStack, BakedModel> models = Collections.synchronizedMap(new IdentityHashMap<>());

    public BakedModel getModel(ItemStack stack) {
        return models.getOrDefault(stack, FLAT_MODEL);
    }

    /** Block-lit models draw in the solid layer, flat ones in the translucent layer. */
    public void m_115143_(ItemStack stack, ItemTransforms.TransformType transformType, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        VertexConsumer consumer = buffers.m_6299_(model.m_7547_() ? RenderType.solid() : RenderType.translucent());
        Matrix4f pose = poseStack.m_85850_().m_85861_();
        consumer.m_85982_(pose, -0.5F, -0.5F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 1.0F).m_5752_();
        consumer.m_85982_(pose, 0.5F, -0.5F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 1.0F).m_5752_();
        consumer.m_85982_(pose, 0.5F, 0.5F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 0.0F).m_5752_();
        consumer.m_85982_(pose, -0.5F, 0.5F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F).m_5752_();
    }

    /** Draws the label (such as a count) at the slot's lower right, above the item. */
    public void m_115174_(Font font, ItemStack stack, int x, int y, String text) {
        // A null label draws nothing here; Minecraft then draws the stack's count when it is not
        // 1.
        if (text == null) {
            return;
        }
        PoseStack poseStack = new PoseStack();
        poseStack.translate(0.0D, 0.0D, 200.0D);
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(Tesselator.getInstance().getBuilder());
        font.drawInBatch(text, x + 17 - font.width(text), y + 9, 0xFFFFFF, poseStack.m_85850_().m_85861_(), buffers);
        buffers.m_109911_();
    }

    /** Each quad's vertices as the game packs them: 8 ints a vertex (x, y, z, colour, u, v, light, normal). */
    private void renderQuadList(PoseStack poseStack, VertexConsumer buffer, List<BakedQuad> quads, ItemStack stack,
                                int combinedLight, int combinedOverlay) {
        Matrix4f pose = poseStack.m_85850_().m_85861_();
        for (BakedQuad quad : quads) {
            int[] data = quad.vertices;
            for (int i = 0; i + 8 <= data.length; i += 8) {
                // Light, overlay and tint are ignored here; Minecraft applies all three to each
                // quad.
                int color = data[i + 3];
                buffer.m_85982_(pose, Float.intBitsToFloat(data[i]), Float.intBitsToFloat(data[i + 1]),
                                Float.intBitsToFloat(data[i + 2]))
                        .m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, color >>> 24)
                        .m_7421_(Float.intBitsToFloat(data[i + 4]), Float.intBitsToFloat(data[i + 5]))
                        .m_5752_();
            }
        }
    }
}
