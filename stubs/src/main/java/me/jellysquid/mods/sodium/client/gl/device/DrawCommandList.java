// Stand-in for Embeddium's draw command list: records each indexed base-vertex draw instead of issuing it.
package me.jellysquid.mods.sodium.client.gl.device;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;

import org.lwjgl.PointerBuffer;

public class DrawCommandList implements AutoCloseable {
    /** One line per draw: index type, index pointer, element count, base vertex. */
    public static final List<String> DRAWS = new ArrayList<>();

    public void multiDrawElementsBaseVertex(PointerBuffer pointer, IntBuffer count, IntBuffer baseVertex, GlIndexType indexType) {
        for (int i = 0; i < count.remaining(); i++) {
            DRAWS.add(indexType + " " + pointer.get(pointer.position() + i) + " " + count.get(count.position() + i)
                    + " " + baseVertex.get(baseVertex.position() + i));
        }
    }

    /**
     * Nothing is unbound here, unlike Embeddium, where closing the list unbinds its tessellation.
     */
    @Override
    public void close() {
    }
}
