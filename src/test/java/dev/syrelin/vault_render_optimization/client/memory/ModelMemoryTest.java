/*
 * Checks two memory reductions in model handling. SimpleBakedModel must keep face lists that are
 * unmodifiable, hold the same contents as the input and share one instance between equal empty
 * faces. Transformation must keep the hash taken at construction, and MultiVariant must ask each
 * distinct variant model for its materials only once. Leaf counts those requests so the
 * deduplication can be verified.
 */
package dev.syrelin.vault_render_optimization.client.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.datafixers.util.Pair;
import com.mojang.math.Matrix4f;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.MultiVariant;
import net.minecraft.client.renderer.block.model.Variant;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ModelMemoryTest {

    @Test
    void bakedModelFaceListsAreCompacted() {
        BakedQuad a = new BakedQuad(new int[0], Direction.UP);
        BakedQuad b = new BakedQuad(new int[0], Direction.NORTH);
        BakedQuad c = new BakedQuad(new int[0], null);
        // The list has room for 32 entries but holds 3; only the contents must survive into the
        // model.
        List<BakedQuad> unculled = new ArrayList<>(32);
        unculled.addAll(List.of(a, b, c));
        Map<Direction, List<BakedQuad>> culled = new HashMap<>();
        for (Direction direction : Direction.values()) {
            culled.put(direction, new ArrayList<>(direction == Direction.UP ? List.of(a) : List.of()));
        }
        culled.get(Direction.NORTH).add(b);

        SimpleBakedModel model = new SimpleBakedModel(unculled, culled);
        assertEquals(List.of(a, b, c), model.getQuads(null));
        for (Direction direction : Direction.values()) {
            assertEquals(culled.get(direction), model.getQuads(direction));
        }
        // DOWN and EAST are both empty, so returning the same instance shows that empty face lists
        // are shared.
        assertSame(model.getQuads(Direction.DOWN), model.getQuads(Direction.EAST));
        // Both the unculled list and a culled face list reject changes.
        assertThrows(UnsupportedOperationException.class, () -> model.getQuads(null).add(a));
        assertThrows(UnsupportedOperationException.class, () -> model.getQuads(Direction.NORTH).remove(0));
    }

    /**
     * An unbaked model with no parents that returns one fixed material and counts each material
     * request in asked.
     */
    private static final class Leaf implements UnbakedModel {
        final Material material;
        int asked;

        Leaf(String texture) {
            material = new Material(new ResourceLocation("atlas"), new ResourceLocation(texture));
        }

        @Override
        public Collection<ResourceLocation> m_7970_() {
            return Set.of();
        }

        @Override
        public Collection<Material> m_5500_(Function<ResourceLocation, UnbakedModel> getter, Set<Pair<String, String>> errors) {
            asked++;
            return Set.of(material);
        }
    }

    @Test
    void transformationHashIsCachedAndVariantsDeduplicated() {
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        Transformation transformation = new Transformation(matrix);
        int hash = transformation.hashCode();
        // The hash equals the matrix's hash at construction. Scaling the matrix afterwards leaves
        // hashCode unchanged, so the value is held rather than recomputed.
        assertEquals(Objects.hashCode(matrix), hash);
        matrix.scale(2, 2, 2);
        assertEquals(hash, transformation.hashCode());

        ResourceLocation stone = new ResourceLocation("block/stone");
        ResourceLocation dirt = new ResourceLocation("block/dirt");
        Leaf stoneModel = new Leaf("stone");
        Leaf dirtModel = new Leaf("dirt");
        Function<ResourceLocation, UnbakedModel> getter = location -> location.equals(stone) ? stoneModel : dirtModel;
        // Stone appears twice, yet dependencies give two locations and each Leaf is asked for
        // materials exactly once.
        MultiVariant variants = new MultiVariant(List.of(new Variant(stone), new Variant(dirt), new Variant(stone)));
        assertEquals(Set.of(stone, dirt), new HashSet<>(variants.m_7970_()));
        assertEquals(Set.of(stoneModel.material, dirtModel.material), new HashSet<>(variants.m_5500_(getter, new HashSet<>())));
        assertEquals(1, stoneModel.asked);
        assertEquals(1, dirtModel.asked);

        // An empty variant list yields empty results, and a single variant yields just its own
        // location.
        assertEquals(Set.of(), new HashSet<>(new MultiVariant(List.of()).m_7970_()));
        assertEquals(Set.of(), new HashSet<>(new MultiVariant(List.of()).m_5500_(getter, new HashSet<>())));
        assertEquals(List.of(stone), new ArrayList<>(new MultiVariant(List.of(new Variant(stone))).m_7970_()));
    }
}
