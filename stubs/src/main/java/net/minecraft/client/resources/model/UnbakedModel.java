// Stand-in for Minecraft's unbaked model: the models and materials it needs.
package net.minecraft.client.resources.model;

import com.mojang.datafixers.util.Pair;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public interface UnbakedModel {
    Collection<ResourceLocation> m_7970_();

    Collection<Material> m_5500_(Function<ResourceLocation, UnbakedModel> modelGetter, Set<Pair<String, String>> missingTextureErrors);
}
