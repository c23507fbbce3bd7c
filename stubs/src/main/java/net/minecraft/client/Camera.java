// Stand-in for Minecraft's camera: position and rotation.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;

    public void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /**
     * Only the angles are stored, unlike Minecraft, which also updates the camera's rotation and
     * direction vectors.
     */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90590_() {
        return yRot;
    }

    public float m_90589_() {
        return xRot;
    }
}
