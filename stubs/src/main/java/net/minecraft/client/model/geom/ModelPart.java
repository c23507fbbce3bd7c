// Stand-in for Minecraft's model part: pose, visibility, cubes and named children; a cube draws as six quads.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Matrix4f;

import java.util.List;
import java.util.Map;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public boolean f_104207_ = true;
    public final List<Cube> f_104212_;
    public final Map<String, ModelPart> f_104213_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.f_104212_ = cubes;
        this.f_104213_ = children;
    }

    /** Draws the visible subtree, each part moved by its offset (in 1/16 blocks); rotations are not applied. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        if (!f_104207_) {
            return;
        }
        poseStack.m_85836_();
        poseStack.translate(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        for (Cube cube : f_104212_) {
            // Light, overlay and normals are dropped here and every face spans the whole 0..1
            // texture, while the game's cubes write all three and take UVs from the model's
            // texture layout.
            cube.compile(poseStack.m_85850_().m_85861_(), consumer, red, green, blue, alpha);
        }
        for (ModelPart child : f_104213_.values()) {
            child.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }

    public static class Cube {
        /** Corner indices of each face; bit 2 picks max x, bit 1 max y, bit 0 max z. */
        private static final int[][] FACES = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        private static final float[][] UV = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        private final float[] min;
        private final float[] max;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.min = new float[] {minX / 16.0F, minY / 16.0F, minZ / 16.0F};
            this.max = new float[] {maxX / 16.0F, maxY / 16.0F, maxZ / 16.0F};
        }

        void compile(Matrix4f pose, VertexConsumer consumer, float red, float green, float blue, float alpha) {
            for (int[] face : FACES) {
                for (int i = 0; i < 4; i++) {
                    int corner = face[i];
                    consumer.m_85982_(pose, (corner & 4) != 0 ? max[0] : min[0], (corner & 2) != 0 ? max[1] : min[1],
                                    (corner & 1) != 0 ? max[2] : min[2])
                            .m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255))
                            .m_7421_(UV[i][0], UV[i][1])
                            .m_5752_();
                }
            }
        }
    }
}
