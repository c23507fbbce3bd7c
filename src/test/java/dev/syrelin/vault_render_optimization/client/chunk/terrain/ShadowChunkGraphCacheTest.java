/*
 * Checks when a shadow pass reuses the chunk graph from an earlier shadow pass, and what makes it
 * update again. pass() sets ShadowRenderer.ACTIVE and counts how many graph updates one
 * updateChunks call ran, so 1 means an update and 0 a reuse. Terrain changes, camera moves,
 * elapsed ticks, fog changes, a new renderer or a new world each force an update. The
 * ShadowRenderer fields and the fog end are statics, so restore() resets them after every test.
 * The last test calls the cache's canReuse and record directly to check each limit.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderBounds;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;

import net.coderbot.iris.pipeline.ShadowRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShadowChunkGraphCacheTest {
    private final SodiumWorldRenderer renderer = new SodiumWorldRenderer(Minecraft.m_91087_(), 12);
    private final ClientLevel level = new ClientLevel();
    private final Camera shadow = new Camera();
    private final Camera main = new Camera();

    @BeforeAll
    static void start() throws Exception {
        host.Launcher.start();
    }

    @AfterEach
    void restore() {
        ShadowRenderer.ACTIVE = false;
        ShadowRenderer.visibleBlockEntities = null;
        RenderSystem.shaderFogEnd = 1.0F;
    }

    /** One pass of the given kind; returns how many graph updates it ran. */
    private int pass(boolean shadowPass, Camera camera) {
        RenderSectionManager manager = renderer.getRenderSectionManager();
        int before = manager.updateCount;
        ShadowRenderer.ACTIVE = shadowPass;
        // The frustum accepts every box, so visibility never limits which sections enter the
        // graph.
        renderer.updateChunks(camera, (x1, y1, z1, x2, y2, z2) -> true, 0, false);
        return manager.updateCount - before;
    }

    private RenderSectionManager loadedWorld() {
        renderer.setWorld(level);
        main.setRotation(90.0F, 0.0F);
        RenderSectionManager manager = renderer.getRenderSectionManager();
        // One chunk is added with one section holding a single block entity, so the shadow pass
        // has exactly one visible block entity to hand over.
        manager.onChunkAdded(0, 0);
        manager.onChunkRenderUpdates(0, 0, 0, new ChunkRenderData(new ChunkRenderBounds(0, 0, 0, 16, 16, 16), -1L,
                List.of(new BlockEntity(null, null))));
        return manager;
    }

    @Test
    void secondShadowPassInATickReusesTheGraph() {
        RenderSectionManager manager = loadedWorld();
        // The first shadow pass and the following main pass each update once. A second shadow pass
        // with nothing changed then reuses the graph.
        assertEquals(1, pass(true, shadow));
        assertEquals(1, pass(false, main));
        assertEquals(0, pass(true, shadow));
        assertFalse(manager.isGraphDirty());
        // On reuse the shadow renderer is handed the manager's own visible block entity list, the
        // same object rather than a copy.
        assertSame(((VroRenderSectionManagerAccess) manager).vro$getVisibleBlockEntities(), ShadowRenderer.visibleBlockEntities);
        assertEquals(1, ShadowRenderer.visibleBlockEntities.size());
        // After a reused shadow pass, the next main pass still runs its own update.
        assertEquals(1, pass(false, main));
    }

    @Test
    void terrainOrCameraChangesOrAnExpiredWindowUpdateTheNextShadowPass() {
        RenderSectionManager manager = loadedWorld();
        pass(true, shadow);
        pass(false, main);
        // Each change alone must make the next shadow pass update. The changes are: a new chunk, a
        // scheduled rebuild, a completed upload, a half-block move, a yaw of 0.6, a pitch of -0.6,
        // and four level ticks.
        List<Runnable> changes = List.of(
                () -> manager.onChunkAdded(1, 0),
                () -> manager.scheduleRebuild(0, 0, 0, false),
                () -> assertTrue(manager.performPendingUploads()),
                () -> shadow.setPosition(0.0D, 0.0D, 0.5D),
                () -> shadow.setRotation(0.6F, 0.0F),
                () -> shadow.setRotation(0.6F, -0.6F),
                () -> {
                    for (int i = 0; i < 4; i++) {
                        level.tick();
                    }
                });
        for (Runnable change : changes) {
            change.run();
            assertEquals(1, pass(true, shadow));
            pass(false, main);
        }
        // With no change since the last shadow pass, the next shadow pass reuses the graph again.
        assertEquals(0, pass(true, shadow));
    }

    @Test
    void passKindsKeepTheirOwnFogAndANewRendererOrWorldDropsTheGraph() {
        renderer.setWorld(level);
        RenderSystem.shaderFogEnd = 50.0F;
        // Each pass kind updates once under its own fog end: 50 for shadow passes and 100 for the
        // others.
        assertEquals(1, pass(true, shadow));
        RenderSystem.shaderFogEnd = 100.0F;
        assertEquals(1, pass(false, shadow));
        for (int i = 0; i < 2; i++) {
            RenderSystem.shaderFogEnd = 50.0F;
            // Alternating kinds, each with its own fog, never forces an update. Each kind is
            // therefore compared against the fog it recorded, not the other kind's fog.
            assertEquals(0, pass(true, shadow));
            RenderSystem.shaderFogEnd = 100.0F;
            assertEquals(0, pass(false, shadow));
        }

        main.setRotation(90.0F, 0.0F);
        RenderSystem.shaderFogEnd = 50.0F;
        pass(false, main);
        // A main-camera pass in between, at the same fog, does not stop the shadow pass from
        // reusing.
        assertEquals(0, pass(true, shadow));
        pass(false, main);
        // After initRenderer, and likewise after a new world below, the next shadow pass must
        // update even though nothing else changed.
        renderer.initRenderer(new CommandList());
        assertEquals(1, pass(true, shadow));
        pass(false, main);
        renderer.setWorld(new ClientLevel());
        assertEquals(1, pass(true, shadow));
    }

    @Test
    void reuseLimits() {
        ShadowChunkGraphCache cache = new ShadowChunkGraphCache();
        long tick = ShadowChunkGraphCache.NANOS_PER_TICK;
        // A cache that has recorded nothing never allows reuse.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0, 0, 1, false, 12, true, 100, 0, 0, 4));
        cache.record(1, 0, 0, 0, 359.9F, 0, 1, false, 12, true, 100, 1000, 0.9999F);
        // Reuse holds here even though yaw went from 359.9 to 0.2, which is a 0.3-degree step
        // across the wrap. The counter moved from 100 to 103 and the time from 1000 to three ticks
        // later, inside the window of 4.
        assertTrue(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 103, 1000 + 3 * tick, 0.0002F, 4));
        // A counter going back from 100 to 99 refuses reuse.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 99, 1000, 0.9999F, 4));
        // A time stamp earlier than the recorded 1000 also refuses reuse.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 100, 999, 0.9999F, 4));
        // At four NANOS_PER_TICK after the recorded time the window of 4 is used up, so reuse is
        // refused.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 103, 1000 + 4 * tick, 0.9999F, 4));
        // A window of 0 allows no reuse even when every other value matches.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 100, 1000, 0.9999F, 0));
        ShadowChunkGraphCache.invalidateAll();
        // invalidateAll clears recorded state, so the identical query that would pass now fails.
        assertFalse(cache.canReuse(1, 0, 0, 0, 0.2F, 0, 1, false, 12, true, 100, 1000, 0.9999F, 4));
    }
}
