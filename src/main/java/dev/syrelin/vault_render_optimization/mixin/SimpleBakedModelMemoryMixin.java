/*
 * Runs once at the end of every SimpleBakedModel constructor and replaces the model's two quad
 * collections with whatever ModelFaceCompactor returns for them. The compaction therefore happens
 * when a model is built, and all later reads see the replaced values. The list f_119480_ goes
 * through compactUnculled and the direction map f_119481_ through compactCulled.
 */
package dev.syrelin.vault_render_optimization.mixin;

import dev.syrelin.vault_render_optimization.client.memory.ModelFaceCompactor;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SimpleBakedModel.class)
public abstract class SimpleBakedModelMemoryMixin {

    @Shadow
    @Final
    @Mutable
    protected java.util.Map<Direction, List<BakedQuad>> f_119481_;

    @Shadow
    @Final
    @Mutable
    protected List<BakedQuad> f_119480_;

    /**
     * Injecting at RETURN means the constructor has already assigned both fields before they are
     * read and replaced.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void vault_render_optimization$compactFaceLists(CallbackInfo callbackInfo) {
        this.f_119480_ = ModelFaceCompactor.compactUnculled(this.f_119480_);
        this.f_119481_ = ModelFaceCompactor.compactCulled(this.f_119481_);
    }
}
