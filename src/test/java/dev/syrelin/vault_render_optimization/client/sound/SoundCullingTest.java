/*
 * Checks sound culling in the sound engine and in SoundOptimization's decision methods. A sound
 * far from the listener, the camera and the player's eyes gets no channel, while one near any of
 * them plays. A ninth static sound is dropped once eight are playing. Turning off
 * soundDistanceCulling or the master optimizations_enabled option lets far sounds play again. The
 * config values are shared statics, so the test restores them in a finally block.
 */
package dev.syrelin.vault_render_optimization.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.Test;

class SoundCullingTest {

    /**
     * A minimal sound at (x, 0, 0) with linear attenuation and volume 1; every boolean method
     * returns false, so only the sound and x vary between cases.
     */
    record Instance(Sound sound, double x) implements SoundInstance {
        public Sound m_5891_() { return sound; }
        public double m_7772_() { return x; }
        public double m_7780_() { return 0; }
        public double m_7778_() { return 0; }
        public boolean m_7796_() { return false; }
        public boolean m_7775_() { return false; }
        public Attenuation m_7438_() { return Attenuation.LINEAR; }
        public boolean m_7784_() { return false; }
        public float m_7769_() { return 1.0F; }
    }

    private static final Sound STATIC = new Sound("static", false, 16);

    /** Plays each sound on a fresh engine with listener and camera at the origin; true if it got a channel. */
    private static boolean plays(Instance sound, double playerX) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer previous = mc.f_91074_;
        mc.f_91074_ = new LocalPlayer(new ClientLevel());
        // The feet go 1.62 below y 0 so that, at standing eye height, the eyes are level with the
        // sound; the previous player is put back afterwards.
        mc.f_91074_.setPos(playerX, -1.62, 0);
        try {
            SoundEngine engine = new SoundEngine();
            engine.updateSource(mc.f_91063_.m_109153_());
            engine.play(sound);
            return !engine.played.isEmpty();
        } finally {
            mc.f_91074_ = previous;
        }
    }

    static void setMaster(boolean on) {
        @SuppressWarnings("unchecked")
        ForgeConfigSpec.ConfigValue<Boolean> master = (ForgeConfigSpec.ConfigValue<Boolean>)
                ClientOptimizationConfig.SPEC.getValues().get("general.optimizations_enabled");
        // apply() is called directly to copy the new value into the static fields, since no reload
        // event is posted here.
        master.set(on);
        ClientOptimizationConfig.apply();
    }

    @Test
    void soundEngineCullsFarSoundsAndSaturatedStaticPool() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        camera.setPosition(0, 0, 0);
        // With listener and camera at the origin, a static sound of range 16 is refused at 100
        // blocks and played at 10.
        assertFalse(plays(new Instance(STATIC, 100), 0));
        assertTrue(plays(new Instance(STATIC, 10), 0));
        // Far from listener and camera, 5 blocks from the player's eyes.
        assertTrue(plays(new Instance(STATIC, 100), 95));

        SoundEngine engine = new SoundEngine();
        for (int i = 0; i < 9; i++) {
            engine.play(new Instance(STATIC, 1));
        }
        engine.play(new Instance(new Sound("music", true, 16), 1));
        // Ten plays give nine channels and no refusals, and the ninth entry is the sound built
        // with true. So only eight static sounds got a channel, and the ninth was culled without
        // reaching the refusal list.
        assertEquals(9, engine.played.size());
        assertTrue(engine.refused.isEmpty());
        assertTrue(engine.played.get(8).m_5891_().m_119796_());

        try {
            ClientOptimizationConfig.soundDistanceCulling = false;
            assertTrue(plays(new Instance(STATIC, 100), 0));
            ClientOptimizationConfig.soundDistanceCulling = true;
            setMaster(false);
            assertTrue(plays(new Instance(STATIC, 100), 0));
            assertFalse(SoundOptimization.shouldCullSaturatedStaticChannel(false, 8, 8));
        } finally {
            ClientOptimizationConfig.soundDistanceCulling = true;
            setMaster(true);
        }
    }

    @Test
    void outOfRangeRules() {
        // Volume 2, distance 16: cutoff 36 blocks instead of 20.
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, 2.0F, 16, 30 * 30));
        // The last argument is a squared distance: 30 squared (900) is inside the 36-block cutoff
        // and 37 squared (1369) is beyond it. At volume 0.5 a sound at 21 blocks is culled, so a
        // quiet sound's cutoff stays under 21.
        assertTrue(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, 2.0F, 16, 37 * 37));
        assertTrue(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, 0.5F, 16, 21 * 21));
        // A zero attenuation distance, a NaN or infinite volume and a NaN distance each leave the
        // sound playing.
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, 1.0F, 0, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, Float.NaN, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, Float.POSITIVE_INFINITY, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, false, 1.0F, 16, Double.NaN));
        // Relative, looping, tickable, non-linear or silent-start sounds are never culled.
        assertFalse(SoundOptimization.shouldCullOutOfRange(true, false, false, true, false, 1.0F, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, true, false, true, false, 1.0F, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, true, true, false, 1.0F, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, false, false, 1.0F, 16, 1e9));
        assertFalse(SoundOptimization.shouldCullOutOfRange(false, false, false, true, true, 1.0F, 16, 1e9));
    }
}
