package dev.syrelin.vault_render_optimization.client.memory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

/**
 * Shrinks the face lists of a baked model without changing what they hold: the same quads in the
 * same order, under the same faces.
 */
public final class ModelFaceCompactor {

    private ModelFaceCompactor() {
    }

    /**
     * Empty lists become the one shared immutable empty list; others become exact-size immutable
     * copies, so the spare capacity of a builder's list is dropped.
     */
    public static List<BakedQuad> compactUnculled(List<BakedQuad> quads) {
        // List.copyOf rejects null elements, so a list holding a null quad throws here.
        return quads.isEmpty() ? List.of() : List.copyOf(quads);
    }

    /**
     * Every face key is kept, even with an empty list; the map is array-backed by face ordinal.
     */
    public static Map<Direction, List<BakedQuad>> compactCulled(Map<Direction, List<BakedQuad>> culled) {
        // Entries come out in face ordinal order whatever the input map's order; a null face key
        // throws.
        Map<Direction, List<BakedQuad>> compact = new EnumMap<>(Direction.class);
        for (Map.Entry<Direction, List<BakedQuad>> entry : culled.entrySet()) {
            compact.put(entry.getKey(), compactUnculled(entry.getValue()));
        }
        return compact;
    }
}
