// Stand-in for Minecraft's sound engine: plays a sound instance on a channel from the library's pools.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Library;
import com.mojang.blaze3d.audio.Listener;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    /** Every sound instance that got a channel, in order. */
    public final List<SoundInstance> played = new ArrayList<>();
    /** Every sound instance that asked for a channel of a full pool (the game logs a warning for each). */
    public final List<SoundInstance> refused = new ArrayList<>();
    private final Library f_120220_ = new Library();
    private final Listener f_120221_ = new Listener();

    public void updateSource(Camera camera) {
        f_120221_.setListenerPosition(camera.m_90583_());
    }

    public void play(SoundInstance soundInstance) {
        Sound sound = soundInstance.m_5891_();
        if (sound == null || sound == SoundManager.f_120344_) {
            return;
        }
        float volume = soundInstance.m_7769_();
        if (volume <= 0.0F && !soundInstance.m_7784_()) {
            return;
        }
        // Only takes a channel; Minecraft also sets up the sound and starts it there.
        if (f_120220_.acquireChannel(sound.m_119796_())) {
            played.add(soundInstance);
        } else {
            refused.add(soundInstance);
        }
    }
}
