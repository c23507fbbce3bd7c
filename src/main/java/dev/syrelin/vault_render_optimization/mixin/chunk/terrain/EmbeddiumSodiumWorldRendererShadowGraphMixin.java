/*
 * Lets the shadow pass reuse its previous chunk visibility graph instead of rebuilding it every
 * frame. At the head of updateChunks, it notices when rendering switches between the shadow pass
 * and the normal pass. On each switch it swaps lastFogDistance with a private copy, so each pass
 * compares against its own last value. The redirect around RenderSectionManager.update asks
 * ShadowChunkGraphCache whether the recorded inputs still allow reuse, but only on shadow passes
 * with the option on. If reuse is allowed the update is skipped; otherwise it runs and its inputs
 * are recorded. initRenderer and setWorld clear the cache and the swap state.
 */
package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.OculusShadowBridge;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.ShadowChunkGraphCache;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroRenderSectionManagerAccess;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.util.frustum.Frustum;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(value = SodiumWorldRenderer.class, priority = 1100, remap = false)
public abstract class EmbeddiumSodiumWorldRendererShadowGraphMixin {

    @Shadow
    @Final
    private Minecraft client;

    @Shadow
    private ClientLevel world;

    @Shadow
    private int renderDistance;

    @Shadow
    private float lastFogDistance;

    /**
     * One cache per renderer; it holds the inputs recorded after the last real shadow-pass update.
     */
    @Unique
    private final ShadowChunkGraphCache vro$shadowGraphCache = new ShadowChunkGraphCache();

    /**
     * Records which pass lastFogDistance currently belongs to; it changes only when a pass switch
     * is seen at the head of updateChunks.
     */
    @Unique
    private boolean vro$wasShadowPass;

    /**
     * Holds the fog distance for the pass not currently running. It starts at positive infinity,
     * so the first pass swapped in starts from a value no finite fog distance equals.
     */
    @Unique
    private float vro$swapLastFogDistance = Float.POSITIVE_INFINITY;

    @Inject(method = "updateChunks", at = @At("HEAD"), require = 1)
    private void vro$swapLastFogDistanceBetweenPasses(
            Camera camera, Frustum frustum, int frame, boolean spectator, CallbackInfo ci) {
        boolean isShadow = OculusShadowBridge.areShadowsRendering();
        if (isShadow != vro$wasShadowPass) {
            if (ClientOptimizationConfig.optimizationsEnabled()
                    && ClientOptimizationConfig.shadowChunkGraphCache) {
                float previous = lastFogDistance;
                lastFogDistance = vro$swapLastFogDistance;
                vro$swapLastFogDistance = previous;
            } else {
                // With the cache off, both passes share one value; copying it keeps the spare slot
                // current in case the option is turned on later.
                vro$swapLastFogDistance = lastFogDistance;
            }
            vro$wasShadowPass = isShadow;
        }
    }

    @Redirect(method = "updateChunks", at = @At(value = "INVOKE", target = "Lme/jellysquid/mods/sodium/client/render/chunk/RenderSectionManager;update(Lnet/minecraft/client/Camera;Lme/jellysquid/mods/sodium/client/util/frustum/Frustum;IZ)V"), require = 1)
    private void vro$updateOrReuseShadowGraph(
            RenderSectionManager manager, Camera camera, Frustum frustum, int frame, boolean spectator) {
        // Any of these conditions falls back to the plain update, so normal passes and disabled
        // configs behave as without the redirect.
        if (!vro$wasShadowPass
                || !ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.shadowChunkGraphCache
                || !(manager instanceof VroRenderSectionManagerAccess access)
                || world == null) {
            manager.update(camera, frustum, frame, spectator);
            return;
        }

        Vec3 pos = camera.m_90583_();
        float yaw = camera.m_90590_();
        float pitch = camera.m_90589_();
        float fogDistance = RenderSystem.m_157199_();
        int terrainGen = access.vro$getTerrainMutationGeneration();
        long gameTime = world.m_46467_();
        long wallNanos = System.nanoTime();
        float timeOfDay = world.m_46942_(1.0F);
        int refreshTicks = ClientOptimizationConfig.shadowChunkGraphRefreshTicks;

        // Reuse is judged on every input below plus the refresh interval in ticks; record receives
        // the same inputs except refreshTicks.
        if (vro$shadowGraphCache.canReuse(
                terrainGen,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                yaw,
                pitch,
                fogDistance,
                spectator,
                renderDistance,
                client.f_90980_,
                gameTime,
                wallNanos,
                timeOfDay,
                refreshTicks)) {
            // Clears the manager's pending-update flag through the access interface while the
            // update call is skipped.
            access.vro$clearNeedsUpdate();
            // Passes the visible block entities that the manager still holds from its last real
            // update to the shader bridge.
            OculusShadowBridge.publishVisibleBlockEntities(access.vro$getVisibleBlockEntities());
            return;
        }

        // No reuse is possible here, so the graph is rebuilt and then the inputs that produced it
        // are recorded.
        manager.update(camera, frustum, frame, spectator);
        vro$shadowGraphCache.record(
                terrainGen,
                pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                yaw,
                pitch,
                fogDistance,
                spectator,
                renderDistance,
                client.f_90980_,
                gameTime,
                wallNanos,
                timeOfDay);
    }

    @Inject(method = "initRenderer", at = @At("HEAD"), require = 1)
    private void vro$onInitRenderer(CommandList commandList, CallbackInfo ci) {
        // A new renderer starts with no recorded graph, an infinite spare fog distance and the
        // normal pass assumed.
        vro$shadowGraphCache.invalidate();
        vro$swapLastFogDistance = Float.POSITIVE_INFINITY;
        vro$wasShadowPass = false;
    }

    @Inject(method = "setWorld", at = @At("HEAD"), require = 1)
    private void vro$onSetWorld(ClientLevel world, CallbackInfo ci) {
        // Applies the same reset as initRenderer, because a recorded graph belongs to the previous
        // world.
        vro$shadowGraphCache.invalidate();
        vro$swapLastFogDistance = Float.POSITIVE_INFINITY;
        vro$wasShadowPass = false;
    }
}
