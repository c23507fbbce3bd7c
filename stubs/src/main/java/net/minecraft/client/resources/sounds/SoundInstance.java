// Stand-in for Minecraft's sound instance: a sound to play, where, how loud and how it fades.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    Sound m_5891_();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    boolean m_7796_();

    boolean m_7775_();

    Attenuation m_7438_();

    boolean m_7784_();

    float m_7769_();

    enum Attenuation {
        LINEAR
    }
}
