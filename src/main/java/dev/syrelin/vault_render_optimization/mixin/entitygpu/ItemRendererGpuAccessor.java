/*
 * Exposes two private parts of ItemRenderer to other code. A generated getter returns its
 * itemColors field. A generated invoker calls its renderQuadList, which draws a list of baked
 * quads for an item stack into a vertex consumer with the given packed light and overlay values.
 */
package dev.syrelin.vault_render_optimization.mixin.entitygpu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ItemRenderer.class)
public interface ItemRendererGpuAccessor {

    @Accessor("itemColors")
    ItemColors vro$itemColors();

    @Invoker("renderQuadList")
    void vro$renderQuadList(
            PoseStack poseStack,
            VertexConsumer buffer,
            List<BakedQuad> quads,
            ItemStack itemStack,
            int combinedLight,
            int combinedOverlay);
}
