// Stand-in for Embeddium's chunk render matrices (projection and model-view), opaque here.
package me.jellysquid.mods.sodium.client.render.chunk;

public class ChunkRenderMatrices {
}
