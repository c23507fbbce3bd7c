/*
 * Hooks SoundEngine.play just before the sound instance's volume is read, and may cancel the call
 * so the sound is never started. Two checks run in order. First, the library's static channel pool
 * is asked, through SoundOptimization, whether it is saturated for this sound, and if so playback
 * is dropped. Otherwise the squared distance from the sound to the nearest of the listener, camera
 * and player eye is passed, along with the instance's attenuation data, to
 * SoundOptimization.shouldCullOutOfRange. Sounds whose Sound is null or identical to
 * SoundManager.f_120344_ are left alone.
 */
package dev.syrelin.vault_render_optimization.mixin;

import com.mojang.blaze3d.audio.Library;
import com.mojang.blaze3d.audio.Listener;

import dev.syrelin.vault_render_optimization.client.sound.SoundOptimization;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
public abstract class SoundEngineOptimizationMixin {

    @Shadow
    @Final
    private Library f_120220_;

    @Shadow
    @Final
    private Listener f_120221_;

    /**
     * The hook is cancellable, so ci.cancel() returns from play at this point, before the volume
     * is read and the rest of play runs.
     */
    @Inject(
            method = "play",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/resources/sounds/SoundInstance;getVolume()F"),
            cancellable = true
    )
    private void vro$cullInaudibleOrSaturatedSound(SoundInstance soundInstance, CallbackInfo ci) {
        Sound sound = soundInstance.m_5891_();
        // Returns without cancelling, so these sounds take the unmodified path through play.
        if (sound == null || sound == SoundManager.f_120344_) {
            return;
        }

        // The double cast through Object is needed because the compiler cannot see that Library
        // implements the LibraryChannelPoolAccessor interface; Mixin adds that interface at
        // runtime.
        Library.ChannelPool staticPool = ((LibraryChannelPoolAccessor) (Object) this.f_120220_).vro$getStaticChannels();
        // A null pool skips the saturation check and goes straight on to the distance test.
        if (staticPool != null
                && SoundOptimization.shouldCullSaturatedStaticChannel(
                sound.m_119796_(),
                staticPool.m_6500_(),
                staticPool.m_6492_()
        )) {
            ci.cancel();
            return;
        }

        double sx = soundInstance.m_7772_();
        double sy = soundInstance.m_7780_();
        double sz = soundInstance.m_7778_();

        // The listener position is the starting value; the camera and eye checks below can only
        // lower it. For example, a listener 20 blocks away gives 400 and a camera 5 blocks away
        // gives 25, so 25 is used.
        Vec3 listenerPos = this.f_120221_.m_83736_();
        double minDistSq = SoundOptimization.distanceSquared(listenerPos.f_82479_, listenerPos.f_82480_, listenerPos.f_82481_, sx, sy, sz);

        // Each source is null-checked, so the test still works with only the listener position.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            if (mc.f_91063_ != null) {
                Camera camera = mc.f_91063_.m_109153_();
                if (camera != null) {
                    Vec3 camPos = camera.m_90583_();
                    double camDistSq = SoundOptimization.distanceSquared(camPos.f_82479_, camPos.f_82480_, camPos.f_82481_, sx, sy, sz);
                    if (camDistSq < minDistSq) {
                        minDistSq = camDistSq;
                    }
                }
            }

            LocalPlayer player = mc.f_91074_;
            if (player != null) {
                Vec3 eyePos = player.m_146892_();
                double playerDistSq = SoundOptimization.distanceSquared(eyePos.f_82479_, eyePos.f_82480_, eyePos.f_82481_, sx, sy, sz);
                if (playerDistSq < minDistSq) {
                    minDistSq = playerDistSq;
                }
            }
        }

        // The distance stays squared, so no square root is taken. The tickable flag and the
        // linear-attenuation flag are computed here, and SoundOptimization decides how the
        // remaining arguments are weighed.
        if (SoundOptimization.shouldCullOutOfRange(
                soundInstance.m_7796_(),
                soundInstance.m_7775_(),
                soundInstance instanceof net.minecraft.client.resources.sounds.TickableSoundInstance,
                soundInstance.m_7438_() == SoundInstance.Attenuation.LINEAR,
                soundInstance.m_7784_(),
                soundInstance.m_7769_(),
                sound.m_119798_(),
                minDistSq
        )) {
            ci.cancel();
        }
    }
}
