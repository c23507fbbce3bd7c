/*
 * An empty mixin on ModelPart.Cube that adds no members and injects nothing.
 */
package dev.syrelin.vault_render_optimization.mixin.entitygpu;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelPart.Cube.class)
public abstract class ModelPartCubeGpuAuditMixin {}
