/*
 * Checks GPU-resource cleanup for Flywheel and Create. An array model renderer deleted twice adds
 * one vertex array delete. A material group deleted twice deletes its model pool once.
 * Invalidating a level deletes and removes the value each WorldAttached map holds for it. With the
 * option off the values are only removed. The last test covers deferral from another thread to the
 * render queue, server-side levels, Create being absent, and pruning maps whose owner was garbage
 * collected. Both fields build a fresh value on each miss, so assertNotSame shows that a value was
 * removed.
 */
package dev.syrelin.vault_render_optimization.client.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jozufozu.flywheel.backend.gl.GlVertexArray;
import com.jozufozu.flywheel.backend.instancing.InstanceWorld;
import com.jozufozu.flywheel.backend.instancing.instancing.InstancedMaterialGroup;
import com.jozufozu.flywheel.backend.model.ArrayModelRenderer;
import com.jozufozu.flywheel.backend.model.ModelPool;
import com.jozufozu.flywheel.util.WorldAttached;
import com.mojang.blaze3d.systems.RenderSystem;
import com.simibubi.create.content.contraptions.render.ContraptionRenderingWorld;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FlywheelGpuCleanupTest {

    private final WorldAttached<InstanceWorld> instanceWorlds = new WorldAttached<>(level -> new InstanceWorld());
    private final WorldAttached<ContraptionRenderingWorld<?>> contraptionWorlds =
            new WorldAttached<>(level -> new ContraptionRenderingWorld<>());

    @BeforeAll
    static void start() throws Exception {
        host.Launcher.start();
    }

    @Test
    void leakFixesDeleteVaoModelPoolAndUnloadedWorlds() {
        ArrayModelRenderer renderer = new ArrayModelRenderer();
        renderer.draw();
        // The count is taken after draw, so only the deletes are measured. Two delete calls must
        // add exactly one entry.
        int vaosBefore = GlVertexArray.DELETED.size();
        renderer.delete();
        renderer.delete();
        assertEquals(vaosBefore + 1, GlVertexArray.DELETED.size());

        ModelPool pool = new ModelPool();
        InstancedMaterialGroup group = new InstancedMaterialGroup(pool);
        group.delete();
        group.delete();
        assertEquals(1, pool.deletes);

        ClientLevel level = new ClientLevel();
        InstanceWorld instanceWorld = this.instanceWorlds.get(level);
        ContraptionRenderingWorld<?> contraptionWorld = this.contraptionWorlds.get(level);
        // Both values are deleted once and dropped, so the next get builds new ones.
        WorldAttached.invalidateWorld(level);
        assertEquals(1, instanceWorld.deletes);
        assertEquals(1, contraptionWorld.deletes);
        assertNotSame(instanceWorld, this.instanceWorlds.get(level));
        assertNotSame(contraptionWorld, this.contraptionWorlds.get(level));
    }

    @Test
    void optionOffLeavesFlywheelsOwnDeletes() {
        ClientOptimizationConfig.createFlywheelGpuLeakFixes = false;
        try {
            ArrayModelRenderer renderer = new ArrayModelRenderer();
            renderer.draw();
            int vaosBefore = GlVertexArray.DELETED.size();
            renderer.delete();
            // With the option off the renderer's delete adds nothing to DELETED.
            assertEquals(vaosBefore, GlVertexArray.DELETED.size());

            ModelPool pool = new ModelPool();
            new InstancedMaterialGroup(pool).delete();
            assertEquals(0, pool.deletes);

            ClientLevel level = new ClientLevel();
            InstanceWorld instanceWorld = this.instanceWorlds.get(level);
            // Even with the option off the value is dropped from the map, only not deleted.
            WorldAttached.invalidateWorld(level);
            assertEquals(0, instanceWorld.deletes);
            assertNotSame(instanceWorld, this.instanceWorlds.get(level));
        } finally {
            ClientOptimizationConfig.createFlywheelGpuLeakFixes = true;
        }
    }

    @Test
    void unloadDeletesOnRenderThreadOnlyClientValuesAndPrunesCollectedMaps() throws Exception {
        // From another thread the deletes wait for the render thread.
        ClientLevel level = new ClientLevel();
        InstanceWorld instanceWorld = this.instanceWorlds.get(level);
        Thread worker = new Thread(() -> WorldAttached.invalidateWorld(level));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing is deleted until replayQueue runs the queued task
        // on this thread.
        assertEquals(0, instanceWorld.deletes);
        RenderSystem.replayQueue();
        assertEquals(1, instanceWorld.deletes);

        // A server-side level's values are removed, not deleted.
        Level serverLevel = new Level(false);
        InstanceWorld serverWorld = this.instanceWorlds.get(serverLevel);
        WorldAttached.invalidateWorld(serverLevel);
        assertEquals(0, serverWorld.deletes);
        assertNotSame(serverWorld, this.instanceWorlds.get(serverLevel));

        // Without Create, Create's worlds are removed but not deleted; Flywheel's still are.
        ModList.INSTALLED.remove("create");
        try {
            // Earlier invalidations dropped this level's values, so get builds fresh ones here.
            InstanceWorld flywheelWorld = this.instanceWorlds.get(level);
            ContraptionRenderingWorld<?> contraptionWorld = this.contraptionWorlds.get(level);
            WorldAttached.invalidateWorld(level);
            assertEquals(1, flywheelWorld.deletes);
            assertEquals(0, contraptionWorld.deletes);
        } finally {
            ModList.INSTALLED.add("create");
        }

        // A map whose owner was collected leaves the registry on the next unload.
        WeakReference<?> owner = new WeakReference<>(new WorldAttached<>(l -> new InstanceWorld()));
        for (int i = 0; i < 50 && owner.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        WorldAttached.invalidateWorld(level);
        // allMaps is private, so reflection reads it. Every weak reference left must still point
        // to a live map, which means the collected owner's entry was pruned by the unload.
        var allMaps = WorldAttached.class.getDeclaredField("allMaps");
        allMaps.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<WeakReference<Map<LevelAccessor, ?>>> maps = (List<WeakReference<Map<LevelAccessor, ?>>>) allMaps.get(null);
        assertTrue(maps.stream().allMatch(map -> map.get() != null));
    }
}
