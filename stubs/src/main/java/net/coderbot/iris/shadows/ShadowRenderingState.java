// Stand-in for Oculus's shadow rendering state: whether the shadow pass is drawing.
package net.coderbot.iris.shadows;

import net.coderbot.iris.pipeline.ShadowRenderer;

public class ShadowRenderingState {
    public static boolean areShadowsCurrentlyBeingRendered() {
        return ShadowRenderer.ACTIVE;
    }
}
