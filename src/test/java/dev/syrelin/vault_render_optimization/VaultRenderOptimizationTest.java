/*
 * Boots the host and checks four things. The mod is loaded and its first registered config is a
 * client config owned by the mod. Optimizations report as enabled, and the benchmark command
 * answers with the mod's chat prefix. GameTestDebugRenderer instances also implement
 * GameTestMarkerState, which shows the mixins were applied.
 */
package dev.syrelin.vault_render_optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.client.render.GameTestMarkerState;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import host.Launcher;

import net.minecraft.client.renderer.debug.GameTestDebugRenderer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class VaultRenderOptimizationTest {
    @Test
    void startsInTheHostWithItsConfigCommandsAndMixins() throws Exception {
        Launcher.start();

        assertTrue(ModList.get().isLoaded("vault_render_optimization"));
        ModConfig config = ModLoadingContext.get().configs.get(0);
        assertEquals(ModConfig.Type.CLIENT, config.getType());
        assertEquals("vault_render_optimization", config.getModId());
        assertTrue(ClientOptimizationConfig.optimizationsEnabled());
        Launcher.chat("/benchmark gpu status");
        // Only the last chat line is checked, so any earlier startup output does not affect the
        // result.
        assertTrue(Launcher.source.chat.get(Launcher.source.chat.size() - 1).startsWith("[VRO] "));
        assertTrue(new GameTestDebugRenderer() instanceof GameTestMarkerState);
    }
}
