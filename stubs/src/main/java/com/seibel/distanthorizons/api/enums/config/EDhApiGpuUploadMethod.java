// Stand-in for Distant Horizons' GPU upload method setting.
package com.seibel.distanthorizons.api.enums.config;

public enum EDhApiGpuUploadMethod {
    BUFFER_STORAGE,
    SUB_DATA,
    DATA
}
