package dev.syrelin.vault_render_optimization.client.particle;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.lang.ref.WeakReference;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;

/**
 * One light value per block position per game tick, shared by every particle in that block.
 */
public final class ParticleSharedLightCache {

    /** Packed light is never negative, so this marks a position not yet looked up. */
    private static final int MISSING = Integer.MIN_VALUE;

    private static final Long2IntOpenHashMap LIGHT = new Long2IntOpenHashMap();

    /** Held weakly so an unloaded level is not kept alive by the cache. */
    private static WeakReference<ClientLevel> level = new WeakReference<>(null);

    /**
     * Starts at Long.MIN_VALUE, so the first call with any other tick resets the cache state.
     */
    private static long tick = Long.MIN_VALUE;

    static {
        LIGHT.defaultReturnValue(MISSING);
    }

    private ParticleSharedLightCache() {
    }

    /**
     * Looks the light up the way the per-particle path does: the level renderer's light where the
     * block is loaded, else 0. A new tick or another level starts the cache afresh.
     */
    public static int get(ClientLevel clientLevel, long gameTick, int x, int y, int z) {
        // A collected level reads as null and never equals a live one, so the cache is cleared for
        // it.
        if (gameTick != tick || clientLevel != level.get()) {
            LIGHT.clear();
            tick = gameTick;
            level = new WeakReference<>(clientLevel);
        }

        long key = BlockPos.m_121882_(x, y, z);
        int light = LIGHT.get(key);
        // A cached 0 from an unloaded block counts as a hit; only MISSING, the map's default,
        // causes a lookup.
        if (light == MISSING) {
            BlockPos pos = new BlockPos(x, y, z);
            light = clientLevel.m_46805_(pos) ? LevelRenderer.m_109541_(clientLevel, pos) : 0;
            ParticleDiagnostics.recordLightLookup();
            LIGHT.put(key, light);
        }
        return light;
    }
}
