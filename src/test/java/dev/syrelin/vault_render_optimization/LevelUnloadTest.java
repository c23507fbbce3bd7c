/*
 * Posting a level-unload event on the Forge bus frees a filled draw-batch cache entry and drops
 * the cache's slots. The test fills one batch per index type and captures them into slot 0. It
 * confirms that the entry matches the key it was captured with, then posts the event. Afterwards
 * the entry must be empty, must no longer match that key, and asking for slot 0 again must give a
 * different entry.
 */
package dev.syrelin.vault_render_optimization;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.RegionDrawBatchCache;

import host.Launcher;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;
import me.jellysquid.mods.sodium.client.gl.util.MultiDrawBatch;
import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import org.junit.jupiter.api.Test;

class LevelUnloadTest {
    @Test
    void levelUnloadFreesDrawBatchCaches() throws Exception {
        Launcher.start();
        // Capture takes one batch per GlIndexType value, so the array is sized to VALUES. Each
        // batch gets a single draw whose first value is 16*i, which keeps the batches distinct.
        MultiDrawBatch[] batches = new MultiDrawBatch[GlIndexType.VALUES.length];
        for (int i = 0; i < batches.length; i++) {
            batches[i] = new MultiDrawBatch(4);
            batches[i].begin();
            batches[i].add(16L * i, 6, 0);
            batches[i].end();
        }
        RegionDrawBatchCache cache = new RegionDrawBatchCache();
        RegionDrawBatchCache.Entry entry = cache.getOrCreateSlot(0, false);
        Object list = new Object();
        entry.capture(list, 1, 1, false, 32, batches, true);
        // The same list and arguments match before the event, so the mismatch checked after the
        // unload can only come from the unload.
        assertTrue(entry.matches(list, 1, 1, false, 32, 0, 0, 0));

        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(Minecraft.m_91087_().f_91073_));

        // Deleted: buffers freed, the entry empty and stale, the cache's slots dropped.
        assertTrue(entry.isEmpty());
        assertFalse(entry.matches(list, 1, 1, false, 32, 0, 0, 0));
        assertNotSame(entry, cache.getOrCreateSlot(0, false));
        // The cache is deleted at the end so its buffers do not outlive the test.
        cache.delete();
    }
}
