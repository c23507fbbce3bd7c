// Stand-in for Minecraft's weighted set of model variants: its dependencies and materials.
package net.minecraft.client.renderer.block.model;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.ResourceLocation;

public class MultiVariant implements UnbakedModel {
    private final List<Variant> variants;

    public MultiVariant(List<Variant> variants) {
        this.variants = variants;
    }

    public List<Variant> m_111848_() {
        return variants;
    }

    @Override
    public Collection<ResourceLocation> m_7970_() {
        Set<ResourceLocation> dependencies = new HashSet<>();
        for (Variant variant : variants) {
            dependencies.add(variant.m_111883_());
        }
        return dependencies;
    }

    @Override
    public Collection<Material> m_5500_(Function<ResourceLocation, UnbakedModel> modelGetter, Set<Pair<String, String>> missingTextureErrors) {
        Set<Material> materials = new HashSet<>();
        for (Variant variant : variants) {
            materials.addAll(modelGetter.apply(variant.m_111883_()).m_5500_(modelGetter, missingTextureErrors));
        }
        return materials;
    }
}
