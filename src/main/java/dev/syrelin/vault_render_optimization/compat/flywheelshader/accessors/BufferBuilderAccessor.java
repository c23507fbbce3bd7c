/*
 * Declares a single boolean setter that each implementing class must provide.
 */
package dev.syrelin.vault_render_optimization.compat.flywheelshader.accessors;

public interface BufferBuilderAccessor {
    void vroFlywheel$setForceBlockFormat(boolean value);
}
