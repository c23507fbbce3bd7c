/*
 * Overwrites MultiVariant's two dependency queries, both driven by the variant list from
 * m_111848_. m_7970_ collects each variant's model location into a set, with shortcuts for zero
 * and one variant. m_5500_ resolves each distinct location through the supplied getter and merges
 * the materials that each resolved model's own m_5500_ returns. The priority of 700 is below
 * Mixin's default of 1000.
 */
package dev.syrelin.vault_render_optimization.mixin.backport.modernfix.client.model.variant;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.MultiVariant;
import net.minecraft.client.renderer.block.model.Variant;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = MultiVariant.class, priority = 700)
public abstract class MultiVariantMixin {
    @Shadow
    public abstract List<Variant> m_111848_();

    @Overwrite
    public Collection<ResourceLocation> m_7970_() {
        List<Variant> variants = this.m_111848_();
        // The empty and single-variant cases avoid allocating a hash set. The sets returned in
        // these cases are immutable, so callers must not add to them.
        if (variants.isEmpty()) {
            return Collections.emptySet();
        }
        if (variants.size() == 1) {
            return Collections.singleton(variants.get(0).m_111883_());
        }

        // The set is presized to the variant count. Duplicates collapse: three variants naming two
        // models give two entries.
        ObjectOpenHashSet<ResourceLocation> dependencies = new ObjectOpenHashSet<>(variants.size());
        for (Variant variant : variants) {
            dependencies.add(variant.m_111883_());
        }

        return dependencies;
    }

    @Overwrite
    public Collection<Material> m_5500_(Function<ResourceLocation, UnbakedModel> modelGetter, Set<Pair<String, String>> missingTextureErrors) {
        List<Variant> variants = this.m_111848_();
        if (variants.isEmpty()) {
            return Collections.emptySet();
        }

        // visited ensures each distinct location is resolved and queried once. For example, four
        // variants sharing two locations cause two getter calls. materials removes duplicates
        // across models.
        ObjectOpenHashSet<ResourceLocation> visited = new ObjectOpenHashSet<>(variants.size());
        ObjectOpenHashSet<Material> materials = new ObjectOpenHashSet<>();

        for (Variant variant : variants) {
            ResourceLocation location = variant.m_111883_();
            if (visited.add(location)) {
                // missingTextureErrors is shared with the nested calls, which may add to it.
                // modelGetter must return a non-null model, or this line throws.
                materials.addAll(modelGetter.apply(location).m_5500_(modelGetter, missingTextureErrors));
            }
        }

        return materials;
    }
}
