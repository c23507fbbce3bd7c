/*
 * Replaces Transformation.hashCode with a lazily cached hash of its Matrix4f field f_121078_,
 * computed on the first call and reused after that.
 */
package dev.syrelin.vault_render_optimization.mixin.backport.modernfix.client.model.transformation;

import com.mojang.math.Matrix4f;
import com.mojang.math.Transformation;

import java.util.Objects;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Transformation.class)
public abstract class TransformationMixin {
    @Shadow
    @Final
    private Matrix4f f_121078_;

    @Unique
    private int vro$cachedHashCode;

    @Unique
    private boolean vro$hashCodeComputed;

    /**
     * The cached value is correct only while the matrix is not mutated after the first call. A
     * null matrix hashes to 0 through Objects.hashCode. A separate flag is kept because 0 is
     * itself a valid hash.
     */
    @Override
    @Overwrite(remap = false)
    public int hashCode() {
        if (!this.vro$hashCodeComputed) {
            this.vro$cachedHashCode = Objects.hashCode(this.f_121078_);
            this.vro$hashCodeComputed = true;
        }

        return this.vro$cachedHashCode;
    }
}
