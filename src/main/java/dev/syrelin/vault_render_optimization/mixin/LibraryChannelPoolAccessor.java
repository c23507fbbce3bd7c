/*
 * Generates an accessor for Library's staticChannels pool; callers cast a Library to this
 * interface.
 */
package dev.syrelin.vault_render_optimization.mixin;

import com.mojang.blaze3d.audio.Library;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@code Library.staticChannels} channel pool.
 */
@Mixin(Library.class)
public interface LibraryChannelPoolAccessor {
    @Accessor("staticChannels")
    Library.ChannelPool vro$getStaticChannels();
}
