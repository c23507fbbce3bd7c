// Stand-in for Embeddium's render device (the GL device the chunk renderers are created for).
package me.jellysquid.mods.sodium.client.gl.device;

public interface RenderDevice {
}
