/*
 * Packs one GeckoLib cube's quads into a flat float array wrapped in a ModelMesh, and derives a
 * flag mask from the cube's size. capture makes two passes over the quads: the first validates
 * each non-null quad and counts its vertices so the array can be sized exactly, and the second
 * writes eight floats per vertex.
 */
package dev.syrelin.vault_render_optimization.client.entitygpu.arsgeckolib;

import dev.syrelin.vault_render_optimization.client.entitygpu.ModelMesh;

import software.bernie.ars_nouveau.geckolib3.geo.render.built.GeoCube;
import software.bernie.ars_nouveau.geckolib3.geo.render.built.GeoQuad;
import software.bernie.ars_nouveau.geckolib3.geo.render.built.GeoVertex;

public final class ArsGeckoMeshCapture {

    private ArsGeckoMeshCapture() {}

    public static ModelMesh capture(GeoCube cube) {
        GeoQuad[] quads = cube.quads;
        // A cube with no quad array yields null rather than an empty mesh.
        if (quads == null) {
            return null;
        }
        int vertices = 0;
        for (GeoQuad quad : quads) {
            if (quad == null) {
                continue;
            }
            // One malformed quad fails the whole capture with null, so a caller never receives a
            // partial mesh.
            if (quad.vertices == null || quad.vertices.length != 4 || quad.normal == null) {
                return null;
            }
            for (GeoVertex vertex : quad.vertices) {
                if (vertex == null || vertex.position == null) {
                    return null;
                }
            }
            vertices += 4;
        }
        // Reached when the array is empty or every entry is null; the shared empty mesh is
        // returned instead of a zero-length buffer.
        if (vertices == 0) {
            return ModelMesh.EMPTY;
        }
        // 8 floats per vertex: position, uv, normal
        float[] data = new float[vertices * 8];
        // Example: six valid quads count 24 vertices, so the array holds 192 floats and i ends at
        // exactly 192.
        int i = 0;
        for (GeoQuad quad : quads) {
            if (quad == null) {
                continue;
            }
            // The quad's single normal is repeated on all four of its vertices.
            float nx = quad.normal.m_122239_();
            float ny = quad.normal.m_122260_();
            float nz = quad.normal.m_122269_();
            for (GeoVertex vertex : quad.vertices) {
                data[i++] = vertex.position.m_122239_();
                data[i++] = vertex.position.m_122260_();
                data[i++] = vertex.position.m_122269_();
                data[i++] = vertex.textureU;
                data[i++] = vertex.textureV;
                data[i++] = nx;
                data[i++] = ny;
                data[i++] = nz;
            }
        }
        return new ModelMesh(data, vertices);
    }

    /**
     * Bitmask of flags for a cube that is flat (zero size) along one of its axes.
     */
    public static int flips(GeoCube cube) {
        // Example: a size of (0, 2, 3) sets bits 2 and 3, giving 12; bit 0 is never set.
        float x = cube.size.m_122239_();
        float y = cube.size.m_122260_();
        float z = cube.size.m_122269_();
        int flips = 0;
        if (y == 0.0F || z == 0.0F) {
            flips |= 1 << 1;
        }
        if (x == 0.0F || z == 0.0F) {
            flips |= 1 << 2;
        }
        if (x == 0.0F || y == 0.0F) {
            flips |= 1 << 3;
        }
        return flips;
    }
}
