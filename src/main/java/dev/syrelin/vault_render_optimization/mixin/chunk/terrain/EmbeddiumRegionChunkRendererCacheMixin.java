package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.OculusShadowBridge;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.RegionDrawBatchCache;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroChunkRenderListAccess;
import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroRenderRegionCacheAccess;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.List;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.gl.device.RenderDevice;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlTessellation;
import me.jellysquid.mods.sodium.client.gl.util.ElementRange;
import me.jellysquid.mods.sodium.client.gl.util.MultiDrawBatch;
import me.jellysquid.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import me.jellysquid.mods.sodium.client.model.vertex.type.ChunkVertexType;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkCameraContext;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkGraphicsState;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderList;
import me.jellysquid.mods.sodium.client.render.chunk.ChunkRenderMatrices;
import me.jellysquid.mods.sodium.client.render.chunk.RegionChunkRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSection;
import me.jellysquid.mods.sodium.client.render.chunk.ShaderChunkRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderBounds;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Caches the draw batches {@link RegionChunkRenderer} builds per
 * {@link RenderRegion} and block pass.
 * <p>
 * {@code buildDrawBatches()} is intercepted: when the cached entry still
 * matches the active list, its generation, the region's upload generation,
 * the culling mode, the vertex stride and the camera position (checked
 * against the entry's {@link RegionDrawBatchCache.ValidBox}), the cached
 * batches are replayed in {@code executeDrawBatches()} instead of gathering
 * the sections again. Otherwise the batches are rebuilt the same way the
 * original builder does and captured into the entry.
 * <p>
 * Shadow-pass draws use their own cache slots and never use block face
 * culling.
 */
@Pseudo
@Mixin(value = RegionChunkRenderer.class, remap = false)
public abstract class EmbeddiumRegionChunkRendererCacheMixin extends ShaderChunkRenderer {

    @Shadow
    @Final
    private MultiDrawBatch[] batches;

    @Shadow
    @Final
    private boolean isBlockFaceCullingEnabled;

    /** List currently rendering, set at render start / cleared at return. */
    @Unique
    private ChunkRenderList vro$activeList;

    @Unique
    private int vro$activeListGen;

    /** Cache active for this draw (optimizations on, terrain cache on, list stamped). */
    @Unique
    private boolean vro$cacheActive;

    @Unique
    private boolean vro$isShadowPass;

    /**
     * Cache entry to replay in {@code executeDrawBatches}, set by the
     * {@code buildDrawBatches} hook when the cached set is still valid.
     */
    @Unique
    private RegionDrawBatchCache.Entry vro$hitBatch;

    // Needed to compile against the superclass; never invoked.
    protected EmbeddiumRegionChunkRendererCacheMixin(RenderDevice device, ChunkVertexType<?> vertexType) {
        super(device, vertexType);
    }

    @Inject(method = "render", at = @At("HEAD"), require = 1)
    private void vro$beginRender(
            ChunkRenderMatrices matrices, CommandList commandList,
            ChunkRenderList list, BlockRenderPass pass,
            ChunkCameraContext camera, CallbackInfo ci) {
        // Clears any hit left over from an earlier call that never reached executeDrawBatches, so
        // stale batches are never replayed.
        this.vro$hitBatch = null;
        if (!ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.terrainDrawBatchCache
                || !(list instanceof VroChunkRenderListAccess listAccess)) {
            this.vro$activeList = null;
            this.vro$cacheActive = false;
            return;
        }

        this.vro$activeList = list;
        this.vro$activeListGen = listAccess.vro$getGeneration();
        // The shadow state is sampled once per render call, and every build within that call uses
        // this value.
        this.vro$isShadowPass = OculusShadowBridge.areShadowsRendering();
        this.vro$cacheActive = true;
    }

    @Inject(method = "render", at = @At("RETURN"), require = 1)
    private void vro$endRender(
            ChunkRenderMatrices matrices, CommandList commandList,
            ChunkRenderList list, BlockRenderPass pass,
            ChunkCameraContext camera, CallbackInfo ci) {
        // Drop per-draw state so nothing carries over into the next render call.
        this.vro$activeList = null;
        this.vro$hitBatch = null;
        this.vro$cacheActive = false;
    }

    @Inject(method = "buildDrawBatches", at = @At("HEAD"), cancellable = true, require = 1)
    private void vro$buildOrReuseDrawBatches(
            List<RenderSection> sections, BlockRenderPass pass, ChunkCameraContext camera,
            CallbackInfoReturnable<Boolean> cir) {
        this.vro$hitBatch = null;
        if (!this.vro$cacheActive) {
            return;
        }

        // Returns false before the region lookup, because an empty list has no first section to
        // take a region from.
        if (sections.isEmpty()) {
            // Nothing to draw; the batches are left unwritten.
            cir.setReturnValue(false);
            return;
        }

        // Assumes every section in the list belongs to the same region, because only the first one
        // is used to pick the cache.
        RenderRegion region = sections.get(0).getRegion();
        if (!(region instanceof VroRenderRegionCacheAccess regionAccess)) {
            return; // accessor injection didn't apply — never break the draw
        }

        boolean reverse = pass.isTranslucent();
        // Face culling is used only when the renderer enables it, outside the shadow pass, and for
        // translucent passes only when translucent face sorting is off. The result is part of the
        // cache key, so toggling any of these forces a rebuild.
        boolean useFaceCulling = this.isBlockFaceCullingEnabled
                && !this.vro$isShadowPass
                && (!reverse || !SodiumClientMod.options().performance.useTranslucentFaceSorting);
        int stride = this.vertexFormat.getStride();
        float camX = camera.posX;
        float camY = camera.posY;
        float camZ = camera.posZ;
        int uploadGen = regionAccess.vro$getUploadGeneration();

        RegionDrawBatchCache.Entry entry = regionAccess.vro$getOrCreateDrawBatchCache()
                .getOrCreateSlot(pass.ordinal(), this.vro$isShadowPass);

        // A hit needs the same list instance and generation, the same region upload generation,
        // the same culling mode and stride, and a camera still inside the entry's valid box. An
        // empty hit returns false, so nothing is replayed.
        if (entry.matches(this.vro$activeList, this.vro$activeListGen, uploadGen, useFaceCulling, stride, camX, camY, camZ)) {
            if (entry.isEmpty()) {
                cir.setReturnValue(false);
            } else {
                this.vro$hitBatch = entry;
                cir.setReturnValue(true);
            }
            return;
        }

        // Miss: rebuild the batches the same way the original builder does.
        MultiDrawBatch[] scratch = this.batches;
        for (MultiDrawBatch batch : scratch) {
            batch.begin();
        }

        RegionDrawBatchCache.ValidBox box = entry.validBox;
        // The box has to be reset before the tests below, because each test narrows it. Without
        // the reset, stale bounds from an earlier build would remain.
        box.reset(); // validity bounds are recomputed from this build's tests

        int sectionCount = sections.size();
        for (int i = 0; i < sectionCount; i++) {
            // Translucent passes walk the sections back to front, so the cached batches keep the
            // same order the original builder would produce.
            RenderSection render = sections.get(reverse ? sectionCount - 1 - i : i);
            ChunkGraphicsState state = render.getGraphicsState(pass);

            if (state == null) {
                continue;
            }

            long indexOffset = state.getIndexSegment().getOffset();
            // Vertex segment offsets are in bytes, so dividing by the stride gives a vertex index:
            // with a stride of 32, an offset of 6400 gives base vertex 200.
            int baseVertex = state.getVertexSegment().getOffset() / stride;

            vro$addDrawCall(scratch, state.getModelPart(ModelQuadFacing.UNASSIGNED), indexOffset, baseVertex);

            if (useFaceCulling) {
                ChunkRenderBounds bounds = render.getBounds();
                ElementRange part;

                // Each camera-vs-plane test also records the bound it used in
                // the valid box, so later frames can tell whether the result
                // would still be the same.
                part = state.getModelPart(ModelQuadFacing.UP);
                // The 3-block slack keeps a face drawn while the camera is slightly past its
                // plane. A section with y1 = 64 draws UP faces for any camY above 61.
                if (part != null && box.testGreaterY(camY, bounds.y1 - 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }

                part = state.getModelPart(ModelQuadFacing.DOWN);
                if (part != null && box.testLessY(camY, bounds.y2 + 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }

                part = state.getModelPart(ModelQuadFacing.EAST);
                if (part != null && box.testGreaterX(camX, bounds.x1 - 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }

                part = state.getModelPart(ModelQuadFacing.WEST);
                if (part != null && box.testLessX(camX, bounds.x2 + 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }

                part = state.getModelPart(ModelQuadFacing.SOUTH);
                if (part != null && box.testGreaterZ(camZ, bounds.z1 - 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }

                part = state.getModelPart(ModelQuadFacing.NORTH);
                if (part != null && box.testLessZ(camZ, bounds.z2 + 3.0f)) {
                    vro$addDrawCall(scratch, part, indexOffset, baseVertex);
                }
            } else {
                for (ModelQuadFacing facing : ModelQuadFacing.DIRECTIONS) {
                    vro$addDrawCall(scratch, state.getModelPart(facing), indexOffset, baseVertex);
                }
            }
        }

        // end() every batch and report whether any has draws.
        boolean nonEmpty = false;
        // Every batch needs end() before capture, even an empty one, so that the captured state is
        // complete.
        for (MultiDrawBatch batch : scratch) {
            batch.end();
            nonEmpty |= !batch.isEmpty();
        }
        // The entry is captured even when nonEmpty is false, so a later matching frame can return
        // false without rebuilding.
        entry.capture(this.vro$activeList, this.vro$activeListGen, uploadGen,
                useFaceCulling, stride, scratch, nonEmpty);

        cir.setReturnValue(nonEmpty);
    }

    /**
     * Replays the cached {@link MultiDrawBatch}es when the build step hit the
     * cache and cancels the original execution.
     */
    @Inject(method = "executeDrawBatches", at = @At("HEAD"), cancellable = true, require = 1)
    private void vro$executeCachedBatches(CommandList commandList, GlTessellation tessellation, CallbackInfo ci) {
        RegionDrawBatchCache.Entry cached = this.vro$hitBatch;
        if (cached == null) {
            return;
        }

        // Cleared before executing, so each cache hit replays exactly once per build.
        this.vro$hitBatch = null;
        cached.execute(commandList, tessellation);
        ci.cancel();
    }

    /**
     * Adds one model part to the batch for its index type, offset by the
     * section's index pointer and base vertex; null parts are skipped.
     */
    @Unique
    private static void vro$addDrawCall(MultiDrawBatch[] batches, ElementRange part, long baseIndexPointer, int baseVertexIndex) {
        if (part != null) {
            // Batches are indexed by the index type's ordinal, so the scratch array must have one
            // batch per index type, in that order.
            MultiDrawBatch batch = batches[part.indexType().ordinal()];
            batch.add(baseIndexPointer + part.elementPointer(), part.elementCount(), baseVertexIndex + part.baseVertex());
        }
    }
}
