/*
 * Drives the GPU benchmark through its chat command, then checks the frame hook's refusals and
 * summary statistics directly. Replies are read from the host's chat log, and runTicks advances
 * frames. sceneEntities counts armor stands and item entities. It shows that a normal start spawns
 * the benchmark scene and that the scene is gone once the run finishes. The view variant does not
 * bring the scene back. The second test nulls the client's player, then its level, to check that
 * both start overloads refuse, and it restores both in finally.
 */
package dev.syrelin.vault_render_optimization.client.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.LongStream;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BenchmarkFrameHookTest {
    @BeforeAll
    static void start() throws Exception {
        Launcher.start();
    }

    /** Types a chat line and returns the replies it printed. */
    private static List<String> type(String line) {
        // Only the lines appended after the command are returned. Copying the sublist detaches the
        // result from the live chat list, which later commands keep growing.
        List<String> chat = Launcher.source.chat;
        int before = chat.size();
        Launcher.chat(line);
        return List.copyOf(chat.subList(before, chat.size()));
    }

    private static long sceneEntities() {
        return Minecraft.m_91087_().f_91073_.entitiesForRendering().stream()
                .filter(e -> e instanceof ArmorStand || e instanceof ItemEntity).count();
    }

    @Test
    void benchmarkRunsThroughTheCommand() {
        assertEquals(List.of("[VRO] Benchmark idle."), type("/benchmark gpu status"));
        // Before any run has finished there is no result, so the command prints nothing at all.
        assertEquals(List.of(), type("/benchmark gpu result"));
        assertTrue(type("/benchmark gpu start").get(0).startsWith("[VRO] Benchmark started with"));
        // Once a normal run starts, 18 armor stands and item entities are present in the level.
        assertEquals(18, sceneEntities());
        assertTrue(type("/benchmark gpu start").get(0).contains("already running"));

        // 3 frames a tick: 60 warm-up frame starts, the 61st opens the first measured frame.
        Launcher.runTicks(30);
        // Thirty ticks give 90 frame starts. Starts 61 to 90 open measured frames 1 to 30, so 29
        // of them have closed.
        assertEquals(List.of("[VRO] Benchmark measuring (29 of 300 frames)."), type("/benchmark gpu status"));
        // Ninety-one more ticks bring the total to 363 frame starts. Frame 300 closes at start
        // 361, so every measured frame is done.
        Launcher.runTicks(91);
        assertTrue(type("/benchmark gpu status").get(0).contains("finished"));
        assertEquals(0, sceneEntities());
        List<String> result = type("/benchmark gpu result");
        // The four lines are the frame count, mean, FPS and 99th percentile, the same order
        // summarize returns below.
        assertEquals(4, result.size());
        assertEquals("[VRO] Frames measured: 300", result.get(0));

        assertTrue(type("/benchmark gpu start view").get(0).contains("current view"));
        assertEquals(0, sceneEntities());
        assertEquals(List.of("[VRO] Benchmark cancelled."), type("/benchmark gpu cancel"));
        assertEquals(List.of("[VRO] No benchmark is running; nothing to cancel."), type("/benchmark gpu cancel"));
        assertEquals(List.of("[VRO] Benchmark idle."), type("/benchmark gpu status"));
    }

    @Test
    void refusalsAndStatistics() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        try {
            // Only the player is cleared here, and only the level in the next step, so each
            // missing piece is shown to cause the refusal on its own.
            mc.f_91074_ = null;
            assertEquals("Cannot start: no level or player is loaded.", BenchmarkFrameHook.start());
            mc.f_91073_ = null;
            mc.f_91074_ = player;
            assertEquals("Cannot start: no level or player is loaded.", BenchmarkFrameHook.start(false));
        } finally {
            mc.f_91073_ = level;
            mc.f_91074_ = player;
        }

        // Frames of 1..100 ms: nearest-rank 99th percentile is the 99th smallest.
        assertEquals(List.of("Frames measured: 100", "Mean frame time: 50.500 ms", "FPS: 19.8",
                        "99th percentile frame time: 99.000 ms"),
                BenchmarkFrameHook.summarize(LongStream.rangeClosed(1, 100).map(ms -> ms * 1_000_000L).toArray()));
        // With a single frame the nearest rank is ceil(0.99*1) = 1, so the percentile is that one
        // frame's 4 ms.
        assertEquals("99th percentile frame time: 4.000 ms",
                BenchmarkFrameHook.summarize(new long[] {4_000_000L}).get(3));
    }
}
