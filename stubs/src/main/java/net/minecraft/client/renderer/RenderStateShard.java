// Stand-in for Minecraft's render state pieces: a setup and clear of render state.
package net.minecraft.client.renderer;

public class RenderStateShard {
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }
}
