package dev.syrelin.vault_render_optimization.client.create;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the fallback meshes that contraption sections are drawn with when Flywheel instancing is
 * not used, one uploaded buffer per section.
 */
public final class SectionedContraptionRenderer {

    private static final Map<Object, VertexBuffer> FALLBACK_MESHES = new ConcurrentHashMap<>();

    private SectionedContraptionRenderer() {
    }

    /** Closes every fallback mesh and forgets them; must run on the render thread. */
    public static void clearFallbackMeshes() {
        // Each mesh is closed before the map is cleared, so none is forgotten while still holding
        // its upload.
        for (VertexBuffer mesh : FALLBACK_MESHES.values()) {
            mesh.close();
        }
        FALLBACK_MESHES.clear();
    }
}
