// Stand-in for Minecraft's block registry constants that the render-bounds rules single out.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50201_ = new Block();
    public static final Block f_50087_ = new Block();
    public static final Block f_50325_ = new Block();
    public static final Block f_50677_ = new Block();
    public static final Block f_50273_ = new Block();
}
