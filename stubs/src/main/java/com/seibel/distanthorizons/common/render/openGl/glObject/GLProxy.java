// Stand-in for Distant Horizons' GL proxy: answers the upload method DH chose for its buffers.
package com.seibel.distanthorizons.common.render.openGl.glObject;

import com.seibel.distanthorizons.api.enums.config.EDhApiGpuUploadMethod;

public class GLProxy {
    private final EDhApiGpuUploadMethod uploadMethod;

    public GLProxy(EDhApiGpuUploadMethod uploadMethod) {
        this.uploadMethod = uploadMethod;
    }

    public EDhApiGpuUploadMethod getGpuUploadMethod() {
        return this.uploadMethod;
    }
}
