// Stand-in for Minecraft's resolved sound: streamed or not, and its attenuation distance.
package net.minecraft.client.resources.sounds;

public class Sound {
    private final boolean stream;
    private final int attenuationDistance;

    public Sound(String location, boolean stream, int attenuationDistance) {
        this.stream = stream;
        this.attenuationDistance = attenuationDistance;
    }

    public boolean m_119796_() {
        return stream;
    }

    public int m_119798_() {
        return attenuationDistance;
    }
}
