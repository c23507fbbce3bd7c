package dev.syrelin.vault_render_optimization.client.benchmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BenchmarkCommandTest {

    private static final int RUN_TICKS =
            (BenchmarkFrameHook.WARMUP_FRAMES + BenchmarkFrameHook.MEASURED_FRAMES) / Launcher.FRAMES_PER_TICK + 1;

    @BeforeAll
    static void startGame() throws Exception {
        Launcher.start();
    }

    /** Types a chat line and returns the replies it printed. */
    private static List<String> type(String line) {
        List<String> chat = Launcher.source.chat;
        int before = chat.size();
        Launcher.chat(line);
        return List.copyOf(chat.subList(before, chat.size()));
    }

    private static ClientLevel level() {
        return Minecraft.m_91087_().f_91073_;
    }

    @Test
    void benchmarkRunsThroughTheCommand() {
        assertEquals(List.of("[VRO] Benchmark idle."), type("/benchmark gpu status"));
        assertEquals(List.of(), type("/benchmark gpu result"));
        int entities = level().entitiesForRendering().size();
        assertTrue(type("/benchmark gpu start").get(0).startsWith("[VRO] Benchmark started with"));
        assertEquals(6, level().entitiesForRendering().stream().filter(e -> e instanceof ArmorStand a && a.isShowArms()).count());
        assertEquals(12, level().entitiesForRendering().stream().filter(e -> e instanceof ItemEntity).count());
        Launcher.runTicks(RUN_TICKS);
        assertEquals(List.of("[VRO] Benchmark finished; /benchmark gpu result shows the results."), type("/benchmark gpu status"));
        assertEquals(entities, level().entitiesForRendering().size());
        List<String> result = type("/benchmark gpu result");
        assertEquals(4, result.size());
        assertEquals("[VRO] Frames measured: " + BenchmarkFrameHook.MEASURED_FRAMES, result.get(0));

        type("/benchmark gpu start view");
        assertEquals(entities, level().entitiesForRendering().size());
        assertEquals(List.of("[VRO] A benchmark is already running; cancel it first."), type("/benchmark gpu start"));
        assertEquals(List.of("[VRO] Benchmark cancelled."), type("/benchmark gpu cancel"));
        assertEquals(List.of("[VRO] No benchmark is running; nothing to cancel."), type("/benchmark gpu cancel"));
    }

    @Test
    void refusalsAndStatistics() {
        type("/benchmark gpu start");
        Launcher.runTicks(1);
        assertTrue(type("/benchmark gpu status").get(0).startsWith("[VRO] Benchmark warming up (3 of "));
        assertEquals(List.of("[VRO] Benchmark cancelled."), type("/benchmark gpu cancel"));
        assertEquals(0, level().entitiesForRendering().stream().filter(e -> e instanceof ArmorStand).count());

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel loaded = mc.f_91073_;
        try {
            mc.f_91073_ = null;
            assertEquals(List.of("[VRO] Cannot start: no level or player is loaded."), type("/benchmark gpu start"));
        } finally {
            mc.f_91073_ = loaded;
        }

        long[] frames = new long[100];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (i + 1) * 1_000_000L;
        }
        assertEquals(List.of("Frames measured: 100", "Mean frame time: 50.500 ms", "FPS: 19.8",
                "99th percentile frame time: 99.000 ms"), BenchmarkFrameHook.summarize(frames));
    }
}
