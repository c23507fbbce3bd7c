// Stand-in for Distant Horizons' client level module: owns the generic renderer's box groups for one level.
package com.seibel.distanthorizons.core.level;

import com.seibel.distanthorizons.core.render.renderer.GenericRenderHandler;

public class ClientLevelModule implements AutoCloseable {
    private final GenericRenderHandler genericRendererRegister = new GenericRenderHandler();
    public boolean closed;

    public GenericRenderHandler getGenericRenderer() {
        return this.genericRendererRegister;
    }

    /** Closes the module; the generic renderer's box groups are left as they are. */
    @Override
    public void close() {
        this.closed = true;
    }
}
