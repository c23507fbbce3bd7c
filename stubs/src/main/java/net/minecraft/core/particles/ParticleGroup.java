// Stand-in for Minecraft's particle group, whose live particles the particle engine counts.
package net.minecraft.core.particles;

public class ParticleGroup {
}
