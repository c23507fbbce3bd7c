package dev.syrelin.vault_render_optimization.client.entitygpu;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Captures a baked {@link ModelPart}'s cube geometry as a portable {@link ModelMesh}.
 */
public final class ModelMeshCapture {
    private ModelMeshCapture() {
    }

    /**
     * Captures {@code part}'s cube geometry as a mesh of 8 floats per vertex (position, uv,
     * normal). Returns {@link ModelMesh#EMPTY} for a part without geometry, or {@code null} when a
     * polygon is not a quad and the part cannot be converted.
     */
    public static ModelMesh capture(ModelPart part) {
        int vertexCount = 0;
        for (ModelPart.Cube cube : part.f_104212_) {
            for (ModelPart.Polygon polygon : cube.f_104341_) {
                // Any non-quad aborts the whole capture with null, even if earlier polygons were
                // quads.
                if (polygon.f_104359_.length != 4) {
                    return null;
                }
                vertexCount += 4;
            }
        }
        // A part with no cubes, or only polygon-free cubes, gets the shared EMPTY mesh instead of
        // a zero-length array.
        if (vertexCount == 0) {
            return ModelMesh.EMPTY;
        }
        // Eight floats per vertex: a part with one cube of six quads needs 24 vertices, 192
        // floats.
        float[] floats = new float[vertexCount * 8];
        int index = 0;
        for (ModelPart.Cube cube : part.f_104212_) {
            for (ModelPart.Polygon polygon : cube.f_104341_) {
                // One face normal per polygon, copied onto each of its four vertices.
                float normalX = polygon.f_104360_.m_122239_();
                float normalY = polygon.f_104360_.m_122260_();
                float normalZ = polygon.f_104360_.m_122269_();
                for (ModelPart.Vertex vertex : polygon.f_104359_) {
                    // Part-local pixels to block space.
                    floats[index++] = vertex.f_104371_.m_122239_() / 16.0f;
                    // For example, a vertex at 8 pixels becomes 0.5 blocks.
                    floats[index++] = vertex.f_104371_.m_122260_() / 16.0f;
                    floats[index++] = vertex.f_104371_.m_122269_() / 16.0f;
                    floats[index++] = vertex.f_104372_;
                    floats[index++] = vertex.f_104373_;
                    floats[index++] = normalX;
                    floats[index++] = normalY;
                    floats[index++] = normalZ;
                }
            }
        }
        return new ModelMesh(floats, vertexCount);
    }
}
