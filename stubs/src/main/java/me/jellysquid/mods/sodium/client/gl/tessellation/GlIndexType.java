// Stand-in for Embeddium's GL index element types.
package me.jellysquid.mods.sodium.client.gl.tessellation;

public enum GlIndexType {
    UNSIGNED_BYTE,
    UNSIGNED_SHORT,
    UNSIGNED_INT;

    public static final GlIndexType[] VALUES = values();
}
