// Stand-in for Minecraft's pose stack: a stack of pose matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        Matrix4f identity = new Matrix4f();
        identity.setIdentity();
        poses.add(new Pose(identity));
    }

    public Pose m_85850_() {
        return poses.getLast();
    }

    public void m_85836_() {
        Matrix4f copy = new Matrix4f();
        copy.m_162210_(m_85850_().m_85861_());
        poses.addLast(new Pose(copy));
    }

    public void m_85849_() {
        poses.removeLast();
    }

    public void translate(double x, double y, double z) {
        m_85850_().m_85861_().multiplyWithTranslation((float) x, (float) y, (float) z);
    }

    /**
     * Scales only the pose matrix; Minecraft's PoseStack also updates the pose's normal matrix,
     * which this stub's Pose does not carry.
     */
    public void scale(float x, float y, float z) {
        m_85850_().m_85861_().scale(x, y, z);
    }

    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_85861_() {
            return pose;
        }
    }
}
