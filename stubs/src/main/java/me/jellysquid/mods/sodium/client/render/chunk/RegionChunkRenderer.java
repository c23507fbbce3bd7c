// Stand-in for Embeddium's region chunk renderer: builds per-region multi-draw batches and executes them.
package me.jellysquid.mods.sodium.client.render.chunk;

import java.util.List;
import java.util.Map;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.gl.device.DrawCommandList;
import me.jellysquid.mods.sodium.client.gl.device.RenderDevice;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlTessellation;
import me.jellysquid.mods.sodium.client.gl.util.ElementRange;
import me.jellysquid.mods.sodium.client.gl.util.MultiDrawBatch;
import me.jellysquid.mods.sodium.client.model.quad.properties.ModelQuadFacing;
import me.jellysquid.mods.sodium.client.model.vertex.type.ChunkVertexType;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderBounds;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

public class RegionChunkRenderer extends ShaderChunkRenderer {
    private final MultiDrawBatch[] batches;
    private final boolean isBlockFaceCullingEnabled = SodiumClientMod.options().performance.useBlockFaceCulling;

    public RegionChunkRenderer(RenderDevice device, ChunkVertexType<?> vertexType) {
        super(device, vertexType);
        this.batches = new MultiDrawBatch[GlIndexType.VALUES.length];
        for (int i = 0; i < this.batches.length; i++) {
            this.batches[i] = new MultiDrawBatch(64);
        }
    }

    /**
     * No shader program is bound and the matrices go unused here, unlike Embeddium, which binds
     * the pass's shader and uploads these matrices before drawing.
     */
    public void render(ChunkRenderMatrices matrices, CommandList commandList, ChunkRenderList list, BlockRenderPass pass,
            ChunkCameraContext camera) {
        for (Map.Entry<RenderRegion, List<RenderSection>> entry : list.sorted(pass.isTranslucent())) {
            if (!this.buildDrawBatches(entry.getValue(), pass, camera)) {
                continue;
            }
            // A new tessellation is made for each region here, unlike Embeddium, which reuses one
            // cached in the region for the pass.
            this.executeDrawBatches(commandList, new GlTessellation());
        }
    }

    private boolean buildDrawBatches(List<RenderSection> sections, BlockRenderPass pass, ChunkCameraContext camera) {
        for (MultiDrawBatch batch : this.batches) {
            batch.begin();
        }
        boolean reverse = pass.isTranslucent();
        boolean useFaceCulling = this.isBlockFaceCullingEnabled
                && (!reverse || !SodiumClientMod.options().performance.useTranslucentFaceSorting);
        int stride = this.vertexFormat.getStride();
        int n = sections.size();
        for (int i = 0; i < n; i++) {
            RenderSection render = sections.get(reverse ? n - 1 - i : i);
            ChunkGraphicsState state = render.getGraphicsState(pass);
            if (state == null) {
                continue;
            }
            long indexOffset = state.getIndexSegment().getOffset();
            int baseVertex = state.getVertexSegment().getOffset() / stride;
            this.addDrawCall(state.getModelPart(ModelQuadFacing.UNASSIGNED), indexOffset, baseVertex);
            if (useFaceCulling) {
                ChunkRenderBounds bounds = render.getBounds();
                if (camera.posY > bounds.y1 - 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.UP), indexOffset, baseVertex);
                }
                if (camera.posY < bounds.y2 + 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.DOWN), indexOffset, baseVertex);
                }
                if (camera.posX > bounds.x1 - 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.EAST), indexOffset, baseVertex);
                }
                if (camera.posX < bounds.x2 + 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.WEST), indexOffset, baseVertex);
                }
                if (camera.posZ > bounds.z1 - 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.SOUTH), indexOffset, baseVertex);
                }
                if (camera.posZ < bounds.z2 + 3.0f) {
                    this.addDrawCall(state.getModelPart(ModelQuadFacing.NORTH), indexOffset, baseVertex);
                }
            } else {
                for (ModelQuadFacing facing : ModelQuadFacing.DIRECTIONS) {
                    this.addDrawCall(state.getModelPart(facing), indexOffset, baseVertex);
                }
            }
        }
        boolean nonEmpty = false;
        for (MultiDrawBatch batch : this.batches) {
            batch.end();
            nonEmpty |= !batch.isEmpty();
        }
        return nonEmpty;
    }

    private void addDrawCall(ElementRange part, long baseIndexPointer, int baseVertexIndex) {
        if (part != null) {
            this.batches[part.indexType().ordinal()].add(baseIndexPointer + part.elementPointer(), part.elementCount(),
                    baseVertexIndex + part.baseVertex());
        }
    }

    private void executeDrawBatches(CommandList commandList, GlTessellation tessellation) {
        for (int i = 0; i < this.batches.length; i++) {
            MultiDrawBatch batch = this.batches[i];
            if (!batch.isEmpty()) {
                try (DrawCommandList drawCommandList = commandList.beginTessellating(tessellation)) {
                    drawCommandList.multiDrawElementsBaseVertex(batch.getPointerBuffer(), batch.getCountBuffer(),
                            batch.getBaseVertexBuffer(), GlIndexType.VALUES[i]);
                }
            }
        }
    }
}
