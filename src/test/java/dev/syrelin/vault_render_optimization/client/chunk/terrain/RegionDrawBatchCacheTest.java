/*
 * Exercises the per-region draw-batch cache through Sodium's region renderer. Each frame's draws
 * are copied from DrawCommandList.DRAWS, and the count of section graphics-state reads is appended
 * as a final line. A replayed frame therefore shows up as the same draws with "reads 0". The tests
 * cover a still camera, each change that must force a rebuild, an empty list, translucent order,
 * the config switch turned off, and a level unload posted from another thread. They also check the
 * camera's valid box and how a captured entry copes with growing and shrinking batches. The fields
 * are instance fields, and JUnit makes a new instance per test method, so every test starts with a
 * fresh renderer, region and list.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import me.jellysquid.mods.sodium.client.gl.arena.GlBufferSegment;
import me.jellysquid.mods.sodium.client.gl.attribute.GlVertexFormat;
import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.gl.device.DrawCommandList;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;
import me.jellysquid.mods.sodium.client.gl.util.ElementRange;
import me.jellysquid.mods.sodium.client.gl.util.MultiDrawBatch;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkCameraContext;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkGraphicsState;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderList;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import me.jellysquid.mods.sodium.client.render.chunk.RegionChunkRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSection;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegionDrawBatchCacheTest {
    private final RegionChunkRenderer renderer = new RegionChunkRenderer(null, () -> new GlVertexFormat(32));
    private final RenderRegion region = new RenderRegion();
    private final ChunkRenderList list = new ChunkRenderList();
    private final List<RenderSection> sections = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        host.Launcher.start();
    }

    /** Three sections in a row along X, each with every facing drawn. */
    private void fill() {
        for (int i = 0; i < 3; i++) {
            // The sections sit at x = 0, 1 and 2 in the same region. Both passes get a graphics
            // state, so either pass finds every section drawable.
            RenderSection section = new RenderSection(region, i, 0, 0);
            section.setGraphicsState(BlockRenderPass.SOLID, state(i));
            section.setGraphicsState(BlockRenderPass.TRANSLUCENT, state(i));
            sections.add(section);
            list.add(section);
        }
    }

    private static ChunkGraphicsState state(int i) {
        // There are seven ranges, one per facing slot. Each has 6 indices starting at f*100 and
        // carries f as its last value, so a section can contribute up to 7 draws.
        ElementRange[] parts = new ElementRange[7];
        for (int f = 0; f < 7; f++) {
            parts[f] = new ElementRange(f * 100, 6, GlIndexType.UNSIGNED_INT, f);
        }
        // The segments scale with i: section 2 gets 12800 and 2000, and section 0 gets 0 for both.
        // These distinct offsets make every section's draw strings differ.
        return new ChunkGraphicsState(new GlBufferSegment(6400 * i), new GlBufferSegment(1000 * i), parts);
    }

    /** Renders one frame; returns its draws, and the graphics-state reads it made as the last line. */
    private List<String> frame(BlockRenderPass pass, double x, double y, double z) {
        // Both counters are static, so they are reset before every frame. Otherwise they would
        // carry over from earlier frames and tests.
        DrawCommandList.DRAWS.clear();
        RenderSection.graphicsStateReads = 0;
        renderer.render(new ChunkRenderMatrices(), new CommandList(), list, pass, new ChunkCameraContext(x, y, z));
        List<String> draws = new ArrayList<>(DrawCommandList.DRAWS);
        // The read count goes last so callers can compare draws with subList(0, size - 1) and
        // inspect reads with last().
        draws.add("reads " + RenderSection.graphicsStateReads);
        return draws;
    }

    @Test
    void stillCameraReplaysTheSameDrawsWithoutReadingSections() {
        fill();
        List<String> first = frame(BlockRenderPass.SOLID, 8, 8, 8);
        // There are 19 draws plus the reads line. Three sections with seven ranges would be 21, so
        // two ranges are left out for a camera at 8,8,8.
        assertEquals(19 + 1, first.size());
        // The first frame builds the cache and reads each of the three sections once.
        assertEquals("reads 3", last(first));
        // A half-block move in Y gives the same draws with no section reads, so the cached batch
        // was replayed.
        List<String> second = frame(BlockRenderPass.SOLID, 8, 8.5, 8);
        assertEquals(first.subList(0, first.size() - 1), second.subList(0, second.size() - 1));
        assertEquals("reads 0", last(second));
    }

    @Test
    void changesMakeTheNextFrameRebuild() {
        fill();
        // Each change alone must make the next frame at 8,8,8 read sections again. The changes
        // are: a frame from y = 30, rebuilding the list with the same sections, a new graphics
        // state, re-setting a section's data, deleting a section, removing it from the region, and
        // deleting the region's resources.
        List<Runnable> changes = List.of(
                () -> frame(BlockRenderPass.SOLID, 8, 30, 8),
                () -> {
                    list.clear();
                    sections.forEach(list::add);
                },
                () -> sections.get(1).setGraphicsState(BlockRenderPass.SOLID, state(1)),
                () -> sections.get(1).setData(sections.get(1).getData()),
                () -> sections.get(2).delete(),
                () -> region.removeChunk(sections.get(2)),
                () -> region.deleteResources(new CommandList()));
        for (Runnable change : changes) {
            // A frame at 8,8,8 first warms the cache. The frame after the change would then read
            // nothing, unless the change invalidated the cache.
            frame(BlockRenderPass.SOLID, 8, 8, 8);
            change.run();
            assertNotEquals("reads 0", last(frame(BlockRenderPass.SOLID, 8, 8, 8)));
        }
        frame(BlockRenderPass.SOLID, 8, 8, 8);
        // Deleting the region's resources removes its cache object altogether, not just the
        // cache's contents.
        region.deleteResources(new CommandList());
        assertNull(((VroRenderRegionCacheAccess) region).vro$getDrawBatchCache());
    }

    private static String last(List<String> draws) {
        return draws.get(draws.size() - 1);
    }

    @Test
    void emptyListTranslucentOrderAndOptionOff() {
        // Before fill the list is empty, so the frame produces only the reads line, with no draws
        // and no reads.
        assertEquals(List.of("reads 0"), frame(BlockRenderPass.SOLID, 8, 8, 8));
        fill();
        List<String> cached = frame(BlockRenderPass.TRANSLUCENT, 8, 8, 8);
        // The first translucent draw comes from section 2, the farthest from x = 8. Its offset is
        // 2000 + 6*100 = 2600, and its last value is 12800 / 32 = 400, plus the range's 6, giving
        // 406.
        assertEquals("UNSIGNED_INT 2600 6 406", cached.get(0));
        assertEquals("reads 0", last(frame(BlockRenderPass.TRANSLUCENT, 8, 8, 8)));
        // With the option off the draws must equal the cached ones, twice in a row. The flag is a
        // static shared with the other tests, so finally restores it.
        ClientOptimizationConfig.terrainDrawBatchCache = false;
        try {
            assertEquals(cached, frame(BlockRenderPass.TRANSLUCENT, 8, 8, 8));
            assertEquals(cached, frame(BlockRenderPass.TRANSLUCENT, 8, 8, 8));
        } finally {
            ClientOptimizationConfig.terrainDrawBatchCache = true;
        }
    }

    @Test
    void levelUnloadFreesEveryCacheOnTheRenderThread() throws Exception {
        fill();
        frame(BlockRenderPass.SOLID, 8, 8, 8);
        // The unload is posted from a non-render thread. The still-warm cache keeps replaying with
        // "reads 0" until replayQueue runs the queued free.
        Thread other = new Thread(() -> MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(Minecraft.m_91087_().f_91073_)));
        other.start();
        other.join();
        assertEquals("reads 0", last(frame(BlockRenderPass.SOLID, 8, 8, 8)));
        RenderSystem.replayQueue();
        assertEquals("reads 3", last(frame(BlockRenderPass.SOLID, 8, 8, 8)));
        // Posted on the test's own thread, the free takes effect at once, so the very next frame
        // rebuilds with three reads.
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(Minecraft.m_91087_().f_91073_));
        assertEquals("reads 3", last(frame(BlockRenderPass.SOLID, 8, 8, 8)));
    }

    @Test
    void validBoxAndBatchCapacity() {
        RegionDrawBatchCache.ValidBox box = new RegionDrawBatchCache.ValidBox();
        // A new box has no limits yet, so even a point at plus or minus 1e30 lies inside it.
        assertTrue(box.contains(1e30f, -1e30f, 0));
        // Each test returns the comparison and narrows the box. After these two X tests, the
        // asserts show that x = 3 is inside but anything below 3 is not.
        assertTrue(box.testGreaterX(5, 2));
        assertFalse(box.testLessX(5, 3));
        assertFalse(box.contains(2, 0, 0));
        assertFalse(box.contains(Math.nextDown(3f), 0, 0));
        assertTrue(box.contains(3, 0, 0));
        // The false Y answer caps the box at y = 1 inclusive: 1 stays inside, and the next float
        // above it falls outside.
        assertFalse(box.testGreaterY(1, 1));
        assertTrue(box.contains(3, 1, 0));
        assertFalse(box.contains(3, Math.nextUp(1f), 0));

        RegionDrawBatchCache.Entry entry = new RegionDrawBatchCache.Entry();
        MultiDrawBatch[] batches = new MultiDrawBatch[GlIndexType.VALUES.length];
        for (int i = 0; i < batches.length; i++) {
            batches[i] = new MultiDrawBatch(4);
        }
        // The counts rise past the batches' initial size of 4 to 40 and 200, then fall to 10, 0
        // and 5. One entry must therefore keep capturing both larger and smaller batches
        // correctly.
        for (int n : new int[] {3, 40, 200, 10, 0, 5}) {
            for (MultiDrawBatch batch : batches) {
                batch.begin();
            }
            for (int i = 0; i < n; i++) {
                // Only batch 2 gets draws, and it prints as UNSIGNED_INT. Draw i is added as i*4,
                // 6, i, so the last draw prints as (n-1)*4, 6, n-1.
                batches[2].add(i * 4L, 6, i);
            }
            for (MultiDrawBatch batch : batches) {
                batch.end();
            }
            // The last flag is true only when draws exist, so with n = 0 the entry must report
            // itself empty.
            entry.capture(list, 1, 1, false, 32, batches, n > 0);
            DrawCommandList.DRAWS.clear();
            entry.execute(new CommandList(), null);
            assertEquals(n, DrawCommandList.DRAWS.size());
            if (n > 0) {
                assertEquals("UNSIGNED_INT " + (n - 1) * 4 + " 6 " + (n - 1), DrawCommandList.DRAWS.get(n - 1));
            }
            assertEquals(n == 0, entry.isEmpty());
        }
        entry.delete();
    }
}
