// Stand-in for Embeddium's GL tessellation (a region's vertex/index buffer binding), opaque here.
package me.jellysquid.mods.sodium.client.gl.tessellation;

public class GlTessellation {
}
