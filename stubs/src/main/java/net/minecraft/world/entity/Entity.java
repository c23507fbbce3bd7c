// Stand-in for Minecraft's entity: level, tick count, position and facing.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public Level f_19853_;
    public int f_19797_;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private int id;

    public Entity(Level level) {
        this.f_19853_ = level;
    }

    public void tick() {
        f_19797_++;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always 0 here; Minecraft works the eye height out from the entity's size and pose.
     */
    protected float getEyeHeight() {
        return 0.0F;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yRot;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public enum RemovalReason { DISCARDED }
}
