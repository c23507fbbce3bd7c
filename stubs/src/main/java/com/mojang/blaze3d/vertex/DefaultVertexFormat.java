// Stand-in for Minecraft's built-in vertex formats.
package com.mojang.blaze3d.vertex;

/**
 * Each format carries only a name and a byte size per vertex, not Minecraft's list of vertex
 * elements.
 */
public final class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat("position_color_tex_light_normal", 32);
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", 16);
    public static final VertexFormat f_85817_ = new VertexFormat("position_color_tex_overlay_light_normal", 36);
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex", 24);
}
