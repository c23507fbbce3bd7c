// Stand-in for Minecraft's level: its side, game time and time of day.
package net.minecraft.world.level;

public class Level implements LevelAccessor {
    public final boolean f_46443_;
    protected long gameTime;
    protected long dayTime;

    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** The fraction of the 24000-tick day that has passed. */
    public float m_46942_(float partialTick) {
        // Linear here; Minecraft eases and offsets this fraction.
        return Math.floorMod(dayTime, 24000L) / 24000.0F;
    }
}
