// Stand-in for Embeddium's element range: one model part's indices within a section's index segment.
package me.jellysquid.mods.sodium.client.gl.util;

import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;

public record ElementRange(long elementPointer, int elementCount, GlIndexType indexType, int baseVertex) {
}
