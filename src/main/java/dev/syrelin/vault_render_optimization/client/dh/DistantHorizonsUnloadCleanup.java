/*
 * Frees Distant Horizons generic render containers when a client level module closes, then keeps
 * running DH's render-thread task queue for a short window, and separately swaps one GPU upload
 * method choice for another. The head hook reads DH internals through cached reflective fields,
 * detaches the vertex containers from each box group, clears the group map and closes the
 * containers on the render thread. The tail hook arms a tick counter, and onClientTick spends it
 * by calling DH's runRenderThreadTasks once per ending client tick while the queue has work.
 * Reflection handles are filled lazily under the class lock and shared by every path; any failure
 * disables the matching work rather than throwing into the caller.
 */
package dev.syrelin.vault_render_optimization.client.dh;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.VaultRenderOptimization;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Releases Distant Horizons generic render containers when the client level module closes.
 *
 * <ol>
 *   <li>Head of {@code ClientLevelModule.close()}: detach every vertex container held by the box
 *       groups in {@code GenericRenderHandler.boxGroupById}, clear the map and close the
 *       containers on the render thread.</li>
 *   <li>End of {@code ClientLevelModule.close()}: keep draining DH's render-thread task queue for
 *       a number of client ticks.</li>
 * </ol>
 *
 * <p>All DH internals are reached through reflection; if it fails the cleanup is skipped.</p>
 */
@Mod.EventBusSubscriber(modid = "vault_render_optimization", value = Dist.CLIENT)
public final class DistantHorizonsUnloadCleanup {
    /**
     * Loaded without initialization, with the module's class loader on the close path and with
     * this class's loader on the tick path.
     */
    private static final String RENDER_THREAD_TASK_HANDLER_CLASS =
            "com.seibel.distanthorizons.core.render.RenderThreadTaskHandler";

    /** Client ticks during which DH's render-thread queue is drained after a close. */
    private static final int DRAIN_TICKS_AFTER_CLOSE = 120;

    /**
     * Armed by the tail hook, decremented once per END tick, and forced to 0 whenever draining
     * cannot continue.
     */
    private static final AtomicInteger pendingDrainTicks = new AtomicInteger(0);

    // ---- Reflection caches (lazy, double-checked) ----
    private static volatile boolean reflectionInitialized;
    /**
     * Only meaningful after reflectionInitialized is true; a failed lookup is cached, so
     * reflection is never retried on later closes.
     */
    private static volatile boolean reflectionAvailable;
    /**
     * Set even when DATA is not found, so a missing constant leaves the override permanently null.
     */
    private static volatile boolean uploadMethodLookupInitialized;
    private static volatile Object dhUploadMethodDataEnum;

    /**
     * Written only inside ensureReflection under the class lock; the later volatile write of
     * reflectionInitialized publishes them to unsynchronized readers.
     */
    private static Field genericRendererRegisterField;
    private static Field boxGroupByIdField;
    private static Field vertexBufferContainerField;
    private static Field altVertexBufferContainerField;

    /**
     * Filled by initTaskHandlerReflection; renderThreadQueue stays null if the queue field is not
     * a Collection, and then every armed tick dispatches a drain.
     */
    private static Object renderThreadTaskHandlerInstance;
    private static Method runRenderThreadTasksMethod;
    private static Collection<?> renderThreadQueue;

    private DistantHorizonsUnloadCleanup() {}

    /**
     * Called at the head of {@code ClientLevelModule.close()}. Detaches every
     * {@code vertexBufferContainer} and {@code altVertexBufferContainer} from the box groups in
     * {@code GenericRenderHandler.boxGroupById}, clears the map and closes the containers on the
     * render thread (directly, or scheduled when called from another thread).
     */
    public static void onClientLevelModuleCloseHead(Object clientLevelModule) {
        if (!ClientOptimizationConfig.distantHorizonsUnloadCleanup || clientLevelModule == null) {
            return;
        }
        // A cached failure makes every later close return here immediately.
        if (!ensureReflection(clientLevelModule.getClass())) {
            return;
        }
        try {
            Object genericHandler = genericRendererRegisterField.get(clientLevelModule);
            if (genericHandler == null) {
                return;
            }
            Object rawMap = boxGroupByIdField.get(genericHandler);
            // The pattern match rejects both a non-Map value and an empty map, so there is nothing
            // to detach in either case.
            if (!(rawMap instanceof Map<?, ?> boxGroupMap) || boxGroupMap.isEmpty()) {
                return;
            }

            // Containers are gathered first and their fields nulled, so the groups no longer
            // reference them before the map is cleared.
            List<AutoCloseable> containersToClose = new ArrayList<>();
            for (Object group : boxGroupMap.values()) {
                collectContainer(group, vertexBufferContainerField, containersToClose);
                collectContainer(group, altVertexBufferContainerField, containersToClose);
            }
            boxGroupMap.clear();

            if (!containersToClose.isEmpty()) {
                // The lambda owns the only reference to this list, so closing later on another
                // thread cannot race with this method.
                Runnable closeRunnable = () -> closeContainersOnRenderThread(containersToClose);
                // Runs the close now or hands it to m_69879_ for later, depending on m_69586_().
                if (RenderSystem.m_69586_()) {
                    closeRunnable.run();
                } else {
                    RenderSystem.m_69879_(closeRunnable::run);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // The exception is swallowed, so ClientLevelModule.close() itself continues normally.
            VaultRenderOptimization.LOGGER.warn(
                    "Failed to clean Distant Horizons generic render containers on close", e);
        }
    }

    /**
     * Called at the end of {@code ClientLevelModule.close()}; schedules draining of DH's
     * render-thread task queue for the following client ticks.
     */
    public static void onClientLevelModuleCloseTail() {
        if (!ClientOptimizationConfig.distantHorizonsUnloadCleanup) {
            return;
        }
        // A plain set, not an add: a second close restarts the 120-tick window instead of
        // extending it.
        pendingDrainTicks.set(DRAIN_TICKS_AFTER_CLOSE);
    }

    /**
     * Replaces DH's {@code BUFFER_STORAGE} upload method with {@code DATA}. Any other value is left
     * untouched.
     *
     * @param currentMethod the current {@code EDhApiGpuUploadMethod} value from DH config
     * @return the {@code DATA} constant, or {@code null} for no override
     */
    public static Object resolveMutableUploadMethodOverride(Object currentMethod) {
        // Returning null tells the caller to keep DH's own choice.
        if (!ClientOptimizationConfig.distantHorizonsMutableBufferUpload || currentMethod == null) {
            return null;
        }
        // Only kick in when DH is about to pick BUFFER_STORAGE. Every other choice is honored.
        if (!(currentMethod instanceof Enum<?> current) || !"BUFFER_STORAGE".equals(current.name())) {
            return null;
        }
        if (!uploadMethodLookupInitialized) {
            synchronized (DistantHorizonsUnloadCleanup.class) {
                if (!uploadMethodLookupInitialized) {
                    try {
                        // getDeclaringClass, not getClass, so constants with bodies still yield
                        // the enum type.
                        Class<? extends Enum<?>> enumClass = current.getDeclaringClass();
                        for (Enum<?> constant : enumClass.getEnumConstants()) {
                            if ("DATA".equals(constant.name())) {
                                dhUploadMethodDataEnum = constant;
                                break;
                            }
                        }
                    } catch (RuntimeException e) {
                        VaultRenderOptimization.LOGGER.debug("Could not resolve DH EDhApiGpuUploadMethod.DATA", e);
                    }
                    uploadMethodLookupInitialized = true;
                }
            }
        }
        return dhUploadMethodDataEnum;
    }

    // ---- Live tick: drain the DH render-thread task queue ----
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to END means each tick decrements the counter once, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        int remaining = pendingDrainTicks.get();
        if (remaining <= 0) {
            return;
        }
        // Turning the option off or running without DH mid-window stops draining at once.
        if (!ClientOptimizationConfig.distantHorizonsUnloadCleanup || !isDistantHorizonsLoaded()) {
            pendingDrainTicks.set(0);
            return;
        }
        // No module class is available here, so the handler is looked up through this class's
        // loader.
        if (!ensureTaskHandlerReflection()) {
            pendingDrainTicks.set(0);
            return;
        }
        // The decrement comes before the empty-queue check, so idle ticks still use up the window;
        // after 120 END ticks draining stops.
        pendingDrainTicks.decrementAndGet();

        // Avoid dispatching an empty drain task on most ticks once DH's queue has settled.
        if (renderThreadQueue != null && renderThreadQueue.isEmpty()) {
            return;
        }

        Runnable drain = DistantHorizonsUnloadCleanup::drainRenderThreadTasksSafely;
        if (RenderSystem.m_69586_()) {
            drain.run();
        } else {
            RenderSystem.m_69879_(drain::run);
        }
    }

    // ---- DH reflection helpers ----
    private static void collectContainer(Object boxGroup, Field field, List<AutoCloseable> out)
            throws IllegalAccessException {
        // A field missing from this DH version leaves that slot untouched.
        if (boxGroup == null || field == null) {
            return;
        }
        Object container = field.get(boxGroup);
        // Only AutoCloseable values are detached; a null or other value stays in the field.
        if (container instanceof AutoCloseable closeable) {
            field.set(boxGroup, null);
            out.add(closeable);
        }
    }

    /**
     * Each container is closed independently, so one failure does not stop the rest; only
     * successful closes are counted for the log.
     */
    private static void closeContainersOnRenderThread(List<AutoCloseable> containers) {
        int closed = 0;
        for (AutoCloseable container : containers) {
            try {
                container.close();
                closed++;
            } catch (Exception e) {
                VaultRenderOptimization.LOGGER.debug("Failed to close Distant Horizons generic container", e);
            }
        }
        if (closed > 0) {
            VaultRenderOptimization.LOGGER.debug(
                    "Closed {} Distant Horizons generic render vertex containers on level unload",
                    closed);
        }
    }

    private static void drainRenderThreadTasksSafely() {
        if (renderThreadTaskHandlerInstance == null || runRenderThreadTasksMethod == null) {
            return;
        }
        try {
            // Called with no arguments on DH's singleton instance.
            runRenderThreadTasksMethod.invoke(renderThreadTaskHandlerInstance);
        } catch (ReflectiveOperationException | RuntimeException e) {
            VaultRenderOptimization.LOGGER.debug("Failed to drain Distant Horizons render-thread tasks", e);
            // A failed invoke ends the remaining drain window rather than retrying every tick.
            pendingDrainTicks.set(0);
        }
    }

    /**
     * Double-checked: the volatile flag gives a lock-free fast path once initialized.
     */
    private static boolean ensureReflection(Class<?> clientLevelModuleClass) {
        if (reflectionInitialized) {
            return reflectionAvailable;
        }
        synchronized (DistantHorizonsUnloadCleanup.class) {
            if (reflectionInitialized) {
                return reflectionAvailable;
            }
            try {
                ClassLoader loader = clientLevelModuleClass.getClassLoader();

                genericRendererRegisterField = clientLevelModuleClass.getDeclaredField("genericRendererRegister");
                genericRendererRegisterField.setAccessible(true);

                Class<?> genericHandlerClass = Class.forName(
                        "com.seibel.distanthorizons.core.render.renderer.GenericRenderHandler",
                        false, loader);
                boxGroupByIdField = genericHandlerClass.getDeclaredField("boxGroupById");
                boxGroupByIdField.setAccessible(true);

                Class<?> boxGroupClass = Class.forName(
                        "com.seibel.distanthorizons.core.render.renderer.RenderableBoxGroup",
                        false, loader);
                vertexBufferContainerField = boxGroupClass.getDeclaredField("vertexBufferContainer");
                vertexBufferContainerField.setAccessible(true);
                altVertexBufferContainerField = boxGroupClass.getDeclaredField("altVertexBufferContainer");
                altVertexBufferContainerField.setAccessible(true);

                // The task handler is part of this lookup, so its absence also marks the whole
                // cleanup unavailable.
                initTaskHandlerReflection(loader);
                reflectionAvailable = true;
            } catch (ReflectiveOperationException | RuntimeException e) {
                VaultRenderOptimization.LOGGER.debug(
                        "Distant Horizons unload cleanup reflection unavailable for this DH version", e);
                reflectionAvailable = false;
            }
            // Written after reflectionAvailable, so a reader that sees initialized also sees the
            // final availability.
            reflectionInitialized = true;
            return reflectionAvailable;
        }
    }

    private static boolean ensureTaskHandlerReflection() {
        // The queue reference is not required; only the instance and method are needed to drain.
        if (renderThreadTaskHandlerInstance != null && runRenderThreadTasksMethod != null) {
            return true;
        }
        synchronized (DistantHorizonsUnloadCleanup.class) {
            if (renderThreadTaskHandlerInstance != null && runRenderThreadTasksMethod != null) {
                return true;
            }
            try {
                initTaskHandlerReflection(DistantHorizonsUnloadCleanup.class.getClassLoader());
                // A null INSTANCE makes this false, and the caller then zeroes the counter.
                return renderThreadTaskHandlerInstance != null && runRenderThreadTasksMethod != null;
            } catch (ReflectiveOperationException | RuntimeException e) {
                // Not logged; the caller simply stops draining.
                return false;
            }
        }
    }

    private static void initTaskHandlerReflection(ClassLoader loader) throws ReflectiveOperationException {
        Class<?> taskHandlerClass = Class.forName(RENDER_THREAD_TASK_HANDLER_CLASS, false, loader);

        Field instanceField = taskHandlerClass.getDeclaredField("INSTANCE");
        instanceField.setAccessible(true);
        // Static field, so the receiver is null.
        renderThreadTaskHandlerInstance = instanceField.get(null);

        runRenderThreadTasksMethod = taskHandlerClass.getDeclaredMethod("runRenderThreadTasks");
        runRenderThreadTasksMethod.setAccessible(true);

        // The queue is kept only for the emptiness check in onClientTick.
        Field queueField = taskHandlerClass.getDeclaredField("RENDER_THREAD_RUNNABLE_QUEUE");
        queueField.setAccessible(true);
        Object rawQueue = queueField.get(null);
        if (rawQueue instanceof Collection<?> collection) {
            renderThreadQueue = collection;
        }
    }

    private static boolean isDistantHorizonsLoaded() {
        ModList modList = ModList.get();
        // Guards against ModList not yet being available.
        return modList != null && modList.isLoaded("distanthorizons");
    }

    // Test hooks.
    static int pendingDrainTicksForTest() {
        // Package-private for tests; reports the ticks left in the drain window.
        return pendingDrainTicks.get();
    }

    static void resetForTest() {
        // Only clears the counter; cached reflection state survives between tests.
        pendingDrainTicks.set(0);
    }
}
