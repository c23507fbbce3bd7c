// Stand-in for Minecraft's double-chest brightness combiner: a stateless helper made per chest render.
package net.minecraft.client.renderer.blockentity;

public class BrightnessCombiner<S> {
}
