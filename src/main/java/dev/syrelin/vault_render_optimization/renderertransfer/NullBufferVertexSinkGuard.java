package dev.syrelin.vault_render_optimization.renderertransfer;

/**
 * Guards buffer-associated vertex-sink transfer hooks against sinks that have
 * no backing buffer.
 */
public final class NullBufferVertexSinkGuard {
    private NullBufferVertexSinkGuard() {
    }

    /**
     * Transfer hooks may only run for a non-null backing buffer; a null buffer
     * requires the fallback path.
     */
    public static boolean requiresFallback(Object backingBuffer) {
        // Only a null reference triggers the fallback; any non-null object, even an empty buffer,
        // lets the hooks run.
        return backingBuffer == null;
    }
}
