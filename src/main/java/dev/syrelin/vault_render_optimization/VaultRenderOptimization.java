package dev.syrelin.vault_render_optimization;

import dev.syrelin.vault_render_optimization.client.benchmark.BenchmarkFrameHook;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.RegionDrawBatchCache;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.ShadowChunkGraphCache;
import dev.syrelin.vault_render_optimization.client.command.BenchmarkCommand;
import dev.syrelin.vault_render_optimization.compat.immediatelyfast.VroImmediatelyFast;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry point: registers the client config and, on the client, the game event handlers.
 *
 * <p>Config events arrive on the mod bus through the instance methods; game events arrive on the
 * Forge bus through the static ones.</p>
 */
@Mod("vault_render_optimization")
public final class VaultRenderOptimization {
    public static final Logger LOGGER = LoggerFactory.getLogger("vault_render_optimization");

    public VaultRenderOptimization() {
        // The config is registered on every side; only the handlers below are client-only.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientOptimizationConfig.SPEC);
        // Everything below touches client classes, so a dedicated server registers only the config.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Registering the instance subscribes only its non-static handlers, the two config
            // events, on the mod bus.
            FMLJavaModLoadingContext.get().getModEventBus().register(this);
            // Registering the class subscribes only its static handlers: command registration and
            // level unload.
            MinecraftForge.EVENT_BUS.register(VaultRenderOptimization.class);
            // The benchmark's render tick handler is static, so the class itself is registered.
            MinecraftForge.EVENT_BUS.register(BenchmarkFrameHook.class);
            VroImmediatelyFast.init();
        }
    }

    @SubscribeEvent
    public void onConfigLoading(ModConfigEvent.Loading event) {
        applyConfig(event.getConfig());
    }

    @SubscribeEvent
    public void onConfigReloading(ModConfigEvent.Reloading event) {
        applyConfig(event.getConfig());
    }

    private static void applyConfig(ModConfig config) {
        // Loading and Reloading may arrive for any config of this mod; only the client spec's
        // events copy values, compared by reference.
        if (config.getSpec() == ClientOptimizationConfig.SPEC) {
            ClientOptimizationConfig.apply();
            LOGGER.debug("Client config applied, optimizations enabled: {}",
                    ClientOptimizationConfig.optimizationsEnabled());
        }
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registered as a client command, so the benchmark commands run on the client thread like
        // its render ticks.
        event.getDispatcher().register(BenchmarkCommand.build());
    }

    /** Cached draw batches and shadow graphs belong to the level's sections, so they go with it. */
    @SubscribeEvent
    public static void onLevelUnload(WorldEvent.Unload event) {
        RegionDrawBatchCache.clearAll();
        ShadowChunkGraphCache.invalidateAll();
    }
}
