// Stand-in for Distant Horizons' renderable box group: its boxes' vertex data in a current and an alternate GPU container.
package com.seibel.distanthorizons.core.render.renderer;

public class RenderableBoxGroup {
    public final long id;
    public Container vertexBufferContainer = new Container();
    public Container altVertexBufferContainer = new Container();

    public RenderableBoxGroup(long id) {
        this.id = id;
    }

    /** A GPU vertex container; records its close. */
    public static class Container implements AutoCloseable {
        public int closes;

        @Override
        public void close() {
            this.closes++;
        }
    }
}
