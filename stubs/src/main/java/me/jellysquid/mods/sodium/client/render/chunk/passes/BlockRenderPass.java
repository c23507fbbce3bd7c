// Stand-in for Embeddium's terrain render passes.
package me.jellysquid.mods.sodium.client.render.chunk.passes;

public enum BlockRenderPass {
    SOLID(false),
    CUTOUT(false),
    CUTOUT_MIPPED(false),
    TRANSLUCENT(true),
    TRIPWIRE(true);

    public static final int COUNT = values().length;

    private final boolean translucent;

    BlockRenderPass(boolean translucent) {
        this.translucent = translucent;
    }

    public boolean isTranslucent() {
        return this.translucent;
    }
}
