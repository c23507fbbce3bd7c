/*
 * Tests the cleanup that runs when a Distant Horizons client level module closes. On close, each
 * box group's two vertex buffer containers are closed and nulled, the generic renderer's group
 * list is emptied, and a drain of queued render-thread tasks is armed for 120 ticks.
 * Launcher.start boots the client once for the class. The reset after each test clears the
 * cleanup's static state and the render-thread queue, so a pending drain or a leftover task cannot
 * carry into the next test. Further tests cover closing off the render thread, the switches that
 * cancel the drain, the upload-method override and a module without the expected fields.
 */
package dev.syrelin.vault_render_optimization.client.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.seibel.distanthorizons.api.enums.config.EDhApiGpuUploadMethod;
import com.seibel.distanthorizons.common.render.openGl.glObject.GLProxy;
import com.seibel.distanthorizons.core.level.ClientLevelModule;
import com.seibel.distanthorizons.core.render.RenderThreadTaskHandler;
import com.seibel.distanthorizons.core.render.renderer.RenderableBoxGroup;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import host.Launcher;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DistantHorizonsUnloadCleanupTest {

    @BeforeAll
    static void start() throws Exception {
        Launcher.start();
    }

    @AfterEach
    void reset() {
        DistantHorizonsUnloadCleanup.resetForTest();
        // Runnables left here would run in the next test and throw off its count of executed
        // tasks.
        RenderThreadTaskHandler.RENDER_THREAD_RUNNABLE_QUEUE.clear();
    }

    /**
     * Two groups, each with a main and an alternate container, give four containers to check after
     * close.
     */
    private static RenderableBoxGroup[] addGroups(ClientLevelModule module) {
        RenderableBoxGroup[] groups = {new RenderableBoxGroup(1L), new RenderableBoxGroup(2L)};
        for (RenderableBoxGroup group : groups) {
            module.getGenericRenderer().add(group);
        }
        return groups;
    }

    @Test
    void closeReleasesContainersThenDrainsRenderTasksFor120Ticks() {
        ClientLevelModule module = new ClientLevelModule();
        RenderableBoxGroup[] groups = addGroups(module);
        // The containers are captured before close because close nulls these fields on each group.
        RenderableBoxGroup.Container[] containers = {groups[0].vertexBufferContainer,
                groups[0].altVertexBufferContainer, groups[1].vertexBufferContainer, groups[1].altVertexBufferContainer};
        module.close();
        for (RenderableBoxGroup.Container container : containers) {
            assertEquals(1, container.closes);
        }
        for (RenderableBoxGroup group : groups) {
            assertNull(group.vertexBufferContainer);
            assertNull(group.altVertexBufferContainer);
        }
        assertTrue(module.getGenericRenderer().getBoxGroups().isEmpty());

        AtomicInteger ran = new AtomicInteger();
        // One task is queued per tick for 125 ticks, but only 120 run: the drain executes queued
        // tasks during the 120 ticks after close and then stops, so the last five stay queued.
        for (int tick = 0; tick < 125; tick++) {
            RenderThreadTaskHandler.RENDER_THREAD_RUNNABLE_QUEUE.add(ran::incrementAndGet);
            Launcher.runTicks(1);
        }
        assertEquals(120, ran.get());
    }

    @Test
    void closeOffRenderThreadQueuesContainerClose() throws Exception {
        ClientLevelModule module = new ClientLevelModule();
        RenderableBoxGroup[] groups = addGroups(module);
        RenderableBoxGroup.Container container = groups[0].vertexBufferContainer;
        // The worker is not the render thread, so the container close is queued on RenderSystem
        // rather than run. The group list is still emptied at once, and replayQueue then performs
        // the single close.
        Thread worker = new Thread(module::close);
        worker.start();
        worker.join();
        assertEquals(0, container.closes);
        assertTrue(module.getGenericRenderer().getBoxGroups().isEmpty());
        RenderSystem.replayQueue();
        assertEquals(1, container.closes);
    }

    @Test
    void optionOffOrDistantHorizonsMissingCancelsDrain() {
        new ClientLevelModule().close();
        // Posting only a START-phase client tick leaves all 120 drain ticks pending.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        assertEquals(120, DistantHorizonsUnloadCleanup.pendingDrainTicksForTest());
        // With the mod no longer listed as installed, the next tick drops the counter straight to
        // 0 rather than counting down to 119.
        ModList.INSTALLED.remove("distanthorizons");
        try {
            Launcher.runTicks(1);
            assertEquals(0, DistantHorizonsUnloadCleanup.pendingDrainTicksForTest());
        } finally {
            ModList.INSTALLED.add("distanthorizons");
        }

        // With the option off, close arms no drain. A drain armed while the option was on is also
        // cancelled by the next tick once the option is switched off.
        ClientOptimizationConfig.distantHorizonsUnloadCleanup = false;
        try {
            new ClientLevelModule().close();
            assertEquals(0, DistantHorizonsUnloadCleanup.pendingDrainTicksForTest());
            ClientOptimizationConfig.distantHorizonsUnloadCleanup = true;
            new ClientLevelModule().close();
            ClientOptimizationConfig.distantHorizonsUnloadCleanup = false;
            Launcher.runTicks(1);
            assertEquals(0, DistantHorizonsUnloadCleanup.pendingDrainTicksForTest());
        } finally {
            ClientOptimizationConfig.distantHorizonsUnloadCleanup = true;
        }
    }

    @Test
    void bufferStorageUploadBecomesDataOnlyWithOptionOn() {
        // BUFFER_STORAGE is rewritten to DATA while SUB_DATA passes through unchanged; with the
        // option off, BUFFER_STORAGE is kept as well.
        assertEquals(EDhApiGpuUploadMethod.DATA, new GLProxy(EDhApiGpuUploadMethod.BUFFER_STORAGE).getGpuUploadMethod());
        assertEquals(EDhApiGpuUploadMethod.SUB_DATA, new GLProxy(EDhApiGpuUploadMethod.SUB_DATA).getGpuUploadMethod());
        ClientOptimizationConfig.distantHorizonsMutableBufferUpload = false;
        try {
            assertEquals(EDhApiGpuUploadMethod.BUFFER_STORAGE,
                    new GLProxy(EDhApiGpuUploadMethod.BUFFER_STORAGE).getGpuUploadMethod());
        } finally {
            ClientOptimizationConfig.distantHorizonsMutableBufferUpload = true;
        }
    }

    @Test
    void moduleWithoutDistantHorizonsFieldsIsLeftAlone() throws Exception {
        // Clearing reflectionInitialized makes the cleanup resolve its reflection again, this time
        // against a plain Object first. After that failed lookup the real module's close still
        // runs (closed is true), but its containers stay open and both groups remain. The finally
        // block clears the flag again so later tests resolve afresh.
        Field initialized = DistantHorizonsUnloadCleanup.class.getDeclaredField("reflectionInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        try {
            // A module class that lacks genericRendererRegister: the cleanup is skipped without a throw.
            DistantHorizonsUnloadCleanup.onClientLevelModuleCloseHead(new Object());
            ClientLevelModule module = new ClientLevelModule();
            RenderableBoxGroup[] groups = addGroups(module);
            module.close();
            assertTrue(module.closed);
            assertEquals(0, groups[0].vertexBufferContainer.closes);
            assertEquals(2, module.getGenericRenderer().getBoxGroups().size());
        } finally {
            initialized.set(null, false);
        }
    }
}
