// Stand-in for Embeddium's chunk camera context: the camera position the terrain pass draws from.
package me.jellysquid.mods.sodium.client.render.chunk;

public class ChunkCameraContext {
    public final float posX;
    public final float posY;
    public final float posZ;

    public ChunkCameraContext(double x, double y, double z) {
        this.posX = (float) x;
        this.posY = (float) y;
        this.posZ = (float) z;
    }
}
