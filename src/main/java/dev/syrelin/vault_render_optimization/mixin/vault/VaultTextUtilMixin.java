package dev.syrelin.vault_render_optimization.mixin.vault;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fast-path for {@code TextUtil.fullNumber(long)}.
 *
 * <p>Values below 1000 in magnitude are returned as {@code Long.toString(l)}; larger values
 * are formatted with a comma every three digits using a small char buffer.
 */
@Pseudo
@Mixin(targets = "iskallia.vault.util.TextUtil", remap = false)
public abstract class VaultTextUtilMixin {

    /**
     * Unlike the cache mixins, this check does not test the render thread; the method is
     * stateless, so it is correct on any thread.
     */
    @Inject(method = "fullNumber(J)Ljava/lang/String;", at = @At("HEAD"), cancellable = true, require = 0)
    private static void vro$fastFullNumber(long l, CallbackInfoReturnable<String> cir) {
        // When disabled, the original fullNumber implementation runs.
        if (!ClientOptimizationConfig.optimizationsEnabled() || !ClientOptimizationConfig.vaultHudDataCaches) return;
        // Values with at most three digits need no grouping separators.
        if (l > -1000L && l < 1000L) {
            cir.setReturnValue(Long.toString(l));
            return;
        }
        // MIN_VALUE has no positive counterpart in a signed long, so it is handled explicitly.
        if (l == Long.MIN_VALUE) {
            cir.setReturnValue("-9,223,372,036,854,775,808");
            return;
        }
        boolean neg = l < 0L;
        // Safe to negate here because MIN_VALUE has already returned.
        long av = neg ? -l : l;
        // Max: 19 digits + 6 commas + '-' = 26 chars.
        char[] buf = new char[26];
        // Digits are written from the end of the buffer backwards, and pos marks the first
        // character used.
        int pos = buf.length;
        int digitsProcessed = 0;
        while (av > 0L) {
            // A comma goes before every fourth, seventh and later digit counted from the right.
            // For example, 1234567 becomes "1,234,567".
            if (digitsProcessed > 0 && digitsProcessed % 3 == 0) {
                buf[--pos] = ',';
            }
            buf[--pos] = (char) ('0' + (av % 10L));
            av /= 10L;
            digitsProcessed++;
        }
        if (neg) {
            buf[--pos] = '-';
        }
        cir.setReturnValue(new String(buf, pos, buf.length - pos));
    }
}
