// Stand-in for Minecraft's texture object: records its filter settings.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public boolean blur;
    public boolean mipmap;
    public int filterChanges;

    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
        filterChanges++;
    }
}
