package dev.syrelin.vault_render_optimization.client.benchmark;

import dev.syrelin.vault_render_optimization.mixin.benchmark.ArmorStandSceneAccessor;
import dev.syrelin.vault_render_optimization.mixin.benchmark.ItemEntitySceneAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client GPU benchmark behind {@code /benchmark gpu}: warms up for a fixed number of frames, then
 * times a fixed number of frames, optionally with a fixed scene of client-side entities placed in
 * front of the player.
 *
 * <p>Frames are timed from one render tick start to the next. Everything runs on the client
 * thread (commands and render ticks alike), so the state needs no locking.</p>
 */
public final class BenchmarkFrameHook {
    /**
     * Warm-up frames are not timed; the measured count is also the length of frameNanos.
     */
    public static final int WARMUP_FRAMES = 60;
    public static final int MEASURED_FRAMES = 300;

    private static final int ARMOR_STANDS = 6;
    private static final int ITEMS = 12;
    /** Scene entities take ids below this, far from the ids the server hands out. */
    private static final int FIRST_SCENE_ID = -1_000_000;

    private enum Phase { IDLE, WARMING_UP, MEASURING, FINISHED }

    private static Phase phase = Phase.IDLE;
    private static int warmupFrames;
    private static int measuredFrames;
    private static long lastFrameStart;
    private static final long[] frameNanos = new long[MEASURED_FRAMES];
    private static ClientLevel sceneLevel;
    private static final List<Entity> scene = new ArrayList<>();
    private static List<String> results = List.of();

    private BenchmarkFrameHook() {
    }

    public static String start() {
        return start(true);
    }

    /** Starts a run; with {@code withScene} false the current view is measured as it is. */
    public static String start(boolean withScene) {
        // Starting from IDLE or FINISHED is allowed; the previous results are dropped below.
        if (phase == Phase.WARMING_UP || phase == Phase.MEASURING) {
            return "A benchmark is already running; cancel it first.";
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            return "Cannot start: no level or player is loaded.";
        }
        // Without a scene, scene stays empty and sceneLevel stays null, so removeScene has nothing
        // to remove.
        if (withScene) {
            buildScene(level, player);
        }
        phase = Phase.WARMING_UP;
        warmupFrames = 0;
        measuredFrames = 0;
        results = List.of();
        return (withScene
                ? "Benchmark started with " + ARMOR_STANDS + " armor stands and " + ITEMS + " items: "
                : "Benchmark started on the current view: ")
                + WARMUP_FRAMES + " warm-up frames, then " + MEASURED_FRAMES + " measured frames.";
    }

    public static String cancel() {
        if (phase != Phase.WARMING_UP && phase != Phase.MEASURING) {
            return "No benchmark is running; nothing to cancel.";
        }
        removeScene();
        phase = Phase.IDLE;
        return "Benchmark cancelled.";
    }

    public static String status() {
        return switch (phase) {
            case IDLE -> "Benchmark idle.";
            case WARMING_UP -> "Benchmark warming up (" + warmupFrames + " of " + WARMUP_FRAMES + " frames).";
            case MEASURING -> "Benchmark measuring (" + measuredFrames + " of " + MEASURED_FRAMES + " frames).";
            case FINISHED -> "Benchmark finished; /benchmark gpu result shows the results.";
        };
    }

    /** The last finished run's lines; empty before any run finished. */
    public static List<String> resultLines() {
        return results;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Only the start half of each render tick is used, so each sample spans one whole frame.
        if (event.phase != TickEvent.Phase.START
                || (phase != Phase.WARMING_UP && phase != Phase.MEASURING)) {
            return;
        }
        long now = System.nanoTime();
        if (phase == Phase.WARMING_UP) {
            // The frame that starts after the last warm-up frame is the first one measured.
            if (++warmupFrames > WARMUP_FRAMES) {
                // Held at WARMUP_FRAMES so status never shows more warm-up frames than there are.
                warmupFrames = WARMUP_FRAMES;
                phase = Phase.MEASURING;
            }
            lastFrameStart = now;
            return;
        }
        // measuredFrames is below MEASURED_FRAMES here: the run finishes on the tick that fills
        // the last slot.
        frameNanos[measuredFrames++] = now - lastFrameStart;
        lastFrameStart = now;
        if (measuredFrames == MEASURED_FRAMES) {
            // Summarized before the scene goes; summarize sorts a copy, so frameNanos keeps tick
            // order.
            results = summarize(frameNanos);
            removeScene();
            phase = Phase.FINISHED;
        }
    }

    /** Result lines for the given frame times: count, mean, frames per second, 99th percentile. */
    static List<String> summarize(long[] frameTimesNanos) {
        long[] sorted = frameTimesNanos.clone();
        Arrays.sort(sorted);
        double total = 0.0D;
        for (long nanos : sorted) {
            total += nanos;
        }
        // Example: 300 frames totalling 5,000,000,000 ns give a mean of 16.667 ms and 60.0 FPS.
        double meanMs = total / sorted.length / 1_000_000.0D;
        // Nearest-rank percentile: the smallest time that at least 99% of the frames do not exceed.
        int p99 = Math.max(0, (int) Math.ceil(sorted.length * 0.99D) - 1);
        return List.of(
                "Frames measured: " + sorted.length,
                String.format(Locale.ROOT, "Mean frame time: %.3f ms", meanMs),
                String.format(Locale.ROOT, "FPS: %.1f", 1000.0D / meanMs),
                String.format(Locale.ROOT, "99th percentile frame time: %.3f ms", sorted[p99] / 1_000_000.0D));
    }

    /**
     * A row of armor stands with arms and, nearer, a row of items, both across the
     * player's view; items get a fixed age and bob offset so every run draws the same thing.
     */
    private static void buildScene(ClientLevel level, LocalPlayer player) {
        double yaw = Math.toRadians(player.m_146908_());
        // (forwardX, forwardZ) is a horizontal unit vector; (-forwardZ, forwardX) is perpendicular
        // to it, so side spreads each row across the view.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        sceneLevel = level;
        for (int i = 0; i < ARMOR_STANDS; i++) {
            // Centres the row: for 6 stands, (i - 2.5) * 1.5 runs from -3.75 to 3.75 blocks, 5
            // blocks ahead.
            double side = (i - (ARMOR_STANDS - 1) / 2.0D) * 1.5D;
            ArmorStand stand = new ArmorStand(level, x + forwardX * 5.0D - forwardZ * side, y,
                    z + forwardZ * 5.0D + forwardX * side);
            ((ArmorStandSceneAccessor) stand).vro$showArms(true);
            add(level, stand);
        }
        for (int i = 0; i < ITEMS; i++) {
            // The 12 items span -3.3 to 3.3 blocks, 3 blocks ahead, in front of the stands.
            double side = (i - (ITEMS - 1) / 2.0D) * 0.6D;
            ItemEntity item = new ItemEntity(level, x + forwardX * 3.0D - forwardZ * side, y,
                    z + forwardZ * 3.0D + forwardX * side, new ItemStack(Items.f_42415_), 0.0D, 0.0D, 0.0D);
            ((ItemEntitySceneAccessor) item).vro$age(0);
            ((ItemEntitySceneAccessor) item).vro$bobOffset(0.0F);
            add(level, item);
        }
    }

    private static void add(ClientLevel level, Entity entity) {
        // Ids count down: the 18 scene entities get -1,000,000 to -1,000,017, since finishing and
        // cancelling both empty scene before a new run.
        entity.m_20234_(FIRST_SCENE_ID - scene.size());
        scene.add(entity);
        level.m_104627_(entity.m_19879_(), entity);
    }

    private static void removeScene() {
        for (Entity entity : scene) {
            // Removed from the level they were added to, even if the player has since changed
            // level.
            sceneLevel.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        }
        scene.clear();
        sceneLevel = null;
    }
}
