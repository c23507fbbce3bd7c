/*
 * An empty optional mixin on the IGeoRenderer interface named in its target; it injects nothing.
 */
package dev.syrelin.vault_render_optimization.mixin.entitygpu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "software.bernie.ars_nouveau.geckolib3.renderers.geo.IGeoRenderer", remap = false)
public interface ArsIGeoRendererGpuAuditMixin {}
