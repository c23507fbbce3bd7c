// Stand-in for Minecraft's texture object: counts its filter changes.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    public int filterChanges;

    /**
     * Only counts the call; Minecraft also sets the texture's filter in GL.
     */
    public void m_117960_(boolean blur, boolean mipmap) {
        filterChanges++;
    }
}
