/*
 * An empty mixin on SpriteCoordinateExpander; it adds nothing and changes none of that class's
 * behaviour.
 */
package dev.syrelin.vault_render_optimization.mixin.entitygpu;

import net.minecraft.client.renderer.SpriteCoordinateExpander;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(SpriteCoordinateExpander.class)
public abstract class SpriteCoordinateExpanderGpuAuditMixin {}
