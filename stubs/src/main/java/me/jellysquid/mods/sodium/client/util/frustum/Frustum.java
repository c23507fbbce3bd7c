// Stand-in for Embeddium's view frustum: tests a box against the view.
package me.jellysquid.mods.sodium.client.util.frustum;

public interface Frustum {
    boolean isBoxVisible(float minX, float minY, float minZ, float maxX, float maxY, float maxZ);
}
