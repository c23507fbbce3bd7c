// Stand-in for Embeddium's render section manager: loaded sections, the visibility walk and its results.
package me.jellysquid.mods.sodium.client.render.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;
import me.jellysquid.mods.sodium.client.render.chunk.graph.ChunkGraphInfo;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;
import me.jellysquid.mods.sodium.client.util.frustum.Frustum;

import net.minecraft.client.Camera;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class RenderSectionManager {
    /** Section Y range of a 1.18 overworld column. */
    private static final int MIN_SECTION_Y = -4;
    private static final int MAX_SECTION_Y = 19;
    /** Step per direction ordinal (down, up, north, south, west, east). */
    private static final int[][] STEP = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};

    private final CommandList commandList;
    private final Long2ObjectOpenHashMap<RenderSection> sections = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<RenderRegion> regions = new Long2ObjectOpenHashMap<>();
    private final Set<RenderSection> rebuildQueue = new LinkedHashSet<>();
    private final ChunkRenderList chunkRenderList = new ChunkRenderList();
    private ObjectList<BlockEntity> visibleBlockEntities = new ObjectArrayList<>();
    private boolean needsUpdate = true;
    public int updateCount;

    public RenderSectionManager(CommandList commandList) {
        this.commandList = commandList;
    }

    public void update(Camera camera, Frustum frustum, int frame, boolean spectator) {
        this.updateCount++;
        this.chunkRenderList.clear();
        this.visibleBlockEntities.clear();
        this.iterateChunks(camera, frustum, frame, spectator);
        this.needsUpdate = false;
    }

    /** Breadth-first walk from the camera's section through faces the sections leave open. */
    private void iterateChunks(Camera camera, Frustum frustum, int frame, boolean spectator) {
        Vec3 pos = camera.m_90583_();
        RenderSection start = this.getRenderSection((int) Math.floor(pos.f_82479_) >> 4,
                (int) Math.floor(pos.f_82480_) >> 4, (int) Math.floor(pos.f_82481_) >> 4);
        // A camera outside every loaded section gives an empty render list here, unlike Embeddium,
        // which then starts the walk from loaded sections at the world's top or bottom edge.
        if (start == null) {
            return;
        }
        start.getGraphInfo().resetCullingState();
        Set<RenderSection> visited = new HashSet<>();
        ArrayDeque<RenderSection> queue = new ArrayDeque<>();
        visited.add(start);
        queue.add(start);
        Direction[] dirs = Direction.values();
        while (!queue.isEmpty()) {
            RenderSection section = queue.poll();
            this.chunkRenderList.add(section);
            this.visibleBlockEntities.addAll(section.getData().getBlockEntities());
            ChunkGraphInfo info = section.getGraphInfo();
            for (Direction dir : dirs) {
                if (info.canCull(dir)) {
                    continue;
                }
                int[] step = STEP[dir.ordinal()];
                RenderSection adj = this.getRenderSection(section.getChunkX() + step[0], section.getChunkY() + step[1],
                        section.getChunkZ() + step[2]);
                if (adj == null || visited.contains(adj)) {
                    continue;
                }
                ChunkGraphInfo adjInfo = adj.getGraphInfo();
                int x = adjInfo.getOriginX(), y = adjInfo.getOriginY(), z = adjInfo.getOriginZ();
                // Only the frustum prunes the walk here, unlike Embeddium, which can also skip
                // sections beyond the fog distance.
                if (!frustum.isBoxVisible(x, y, z, x + 16, y + 16, z + 16)) {
                    continue;
                }
                visited.add(adj);
                // Entered by the opposite face, which it may not leave by again.
                Direction entry = dirs[dir.ordinal() ^ 1];
                adjInfo.updateCullingState(entry, (short) (1 << entry.ordinal()));
                queue.add(adj);
            }
        }
    }

    public RenderSection getRenderSection(int x, int y, int z) {
        return this.sections.get(key(x, y, z));
    }

    public boolean isGraphDirty() {
        return this.needsUpdate;
    }

    public void markGraphDirty() {
        this.needsUpdate = true;
    }

    public void onChunkAdded(int x, int z) {
        for (int y = MIN_SECTION_Y; y <= MAX_SECTION_Y; y++) {
            // Regions group 8x4x8 sections.
            long regionKey = key(x >> 3, y >> 2, z >> 3);
            RenderRegion region = this.regions.computeIfAbsent(regionKey, k -> new RenderRegion());
            RenderSection section = new RenderSection(region, x, y, z);
            region.addChunk(section);
            this.sections.put(key(x, y, z), section);
        }
        this.needsUpdate = true;
    }

    public void onChunkRemoved(int x, int z) {
        for (int y = MIN_SECTION_Y; y <= MAX_SECTION_Y; y++) {
            RenderSection section = this.sections.remove(key(x, y, z));
            if (section == null) {
                continue;
            }
            this.rebuildQueue.remove(section);
            RenderRegion region = section.getRegion();
            region.removeChunk(section);
            section.delete();
            if (region.isEmpty()) {
                region.deleteResources(this.commandList);
                this.regions.remove(key(x >> 3, y >> 2, z >> 3));
            }
        }
        this.needsUpdate = true;
    }

    /**
     * The important flag is ignored here, unlike Embeddium, which uses it to choose an urgent
     * rebuild over a deferred one.
     */
    public void scheduleRebuild(int x, int y, int z, boolean important) {
        RenderSection section = this.getRenderSection(x, y, z);
        if (section != null) {
            this.rebuildQueue.add(section);
        }
    }

    public void onChunkRenderUpdates(int x, int y, int z, ChunkRenderData data) {
        RenderSection section = this.getRenderSection(x, y, z);
        if (section != null) {
            section.setData(data);
            this.needsUpdate = true;
        }
    }

    /** The stand-in compiles no meshes: a queued rebuild counts as uploaded here. */
    public boolean performPendingUploads() {
        if (this.rebuildQueue.isEmpty()) {
            return false;
        }
        this.rebuildQueue.clear();
        this.needsUpdate = true;
        return true;
    }

    public void destroy() {
        for (RenderSection section : this.sections.values()) {
            section.delete();
        }
        for (RenderRegion region : this.regions.values()) {
            region.deleteResources(this.commandList);
        }
        this.sections.clear();
        this.regions.clear();
        this.rebuildQueue.clear();
        this.chunkRenderList.clear();
        this.visibleBlockEntities.clear();
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFF) << 42 | ((long) y & 0xFFFFF) << 22 | ((long) z & 0x3FFFFF);
    }
}
