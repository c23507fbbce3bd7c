/*
 * Keeps per-region copies of multi-draw batches so a region's terrain draws can be replayed
 * without being rebuilt. Each cache lazily allocates one Entry per render pass and view, and
 * registers itself in a static identity set so clearAll can free the native memory of every live
 * cache. An Entry remembers the keys it was captured under (list identity and generation, region
 * upload generation, face culling, vertex stride) and a box of camera positions; a caller checks
 * matches before execute replays the stored batches. CompactIndexBatch holds off-heap copies of
 * the pointer, count and base-vertex arrays, one per index type.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.IntBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.gl.device.DrawCommandList;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlIndexType;
import me.jellysquid.mods.sodium.client.gl.tessellation.GlTessellation;
import me.jellysquid.mods.sodium.client.gl.util.MultiDrawBatch;
import me.jellysquid.mods.sodium.client.render.chunk.passes.BlockRenderPass;
import me.jellysquid.mods.sodium.client.render.chunk.region.RenderRegion;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Pointer;

public final class RegionDrawBatchCache {

    /**
     * One compact batch per index type; its array position is the index into GlIndexType.VALUES,
     * which execute uses to recover the type.
     */
    private static final int INDEX_TYPE_COUNT = GlIndexType.VALUES.length;

    private static final int SLOT_COUNT = BlockRenderPass.COUNT * 2;

    /**
     * Identity-based, so each cache instance is tracked by reference and equals is never
     * consulted.
     */
    private static final Set<RegionDrawBatchCache> LIVE_CACHES = Collections.newSetFromMap(new IdentityHashMap<>());

    private Entry[] slots;

    /**
     * Tracks membership in LIVE_CACHES so delete removes a cache once, and a cache used again
     * after delete registers again.
     */
    private boolean registered;

    public RegionDrawBatchCache() {}

    /**
     * The slot array is allocated and the cache registered on the first call. Example: passOrdinal
     * 2 in the shadow view gives (2 << 1) | 1 = 5, and the main view gives 4.
     */
    public Entry getOrCreateSlot(int passOrdinal, boolean isShadowPass) {
        if (this.slots == null) {
            this.slots = new Entry[SLOT_COUNT];
            if (!this.registered) {
                this.registered = true;
                LIVE_CACHES.add(this);
            }
        }
        // Each pass has one slot for the main view and one for the shadow view.
        int idx = (passOrdinal << 1) | (isShadowPass ? 1 : 0);
        var entry = this.slots[idx];
        if (entry == null) {
            entry = new Entry();
            this.slots[idx] = entry;
        }
        return entry;
    }

    /**
     * Only marks entries stale; their native buffers stay allocated for the next capture.
     */
    public void invalidateAll() {
        var arr = this.slots;
        if (arr == null) return;
        for (var entry : arr) {
            if (entry != null) entry.invalidate();
        }
    }

    /**
     * Frees all native memory and unregisters; a later getOrCreateSlot allocates fresh slots and
     * registers again.
     */
    public void delete() {
        var arr = this.slots;
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                var entry = arr[i];
                if (entry != null) {
                    entry.delete();
                    arr[i] = null;
                }
            }
            this.slots = null;
        }
        if (this.registered) {
            this.registered = false;
            LIVE_CACHES.remove(this);
        }
    }

    /**
     * Regions that do not implement the access interface carry no cache and are ignored.
     */
    public static void invalidateRegion(RenderRegion region) {
        if (region instanceof VroRenderRegionCacheAccess access) {
            access.vro$invalidateDrawBatches();
        }
    }

    // Frees every live cache; defers to the render thread when called elsewhere.
    public static void clearAll() {
        if (LIVE_CACHES.isEmpty()) return;
        if (!RenderSystem.m_69586_()) {
            RenderSystem.m_69879_(RegionDrawBatchCache::clearAll);
            return;
        }
        // Iterates over a copy because each delete() removes its cache from LIVE_CACHES, which
        // would break iteration over the live set.
        RegionDrawBatchCache[] snapshot = LIVE_CACHES.toArray(new RegionDrawBatchCache[0]);
        for (var cache : snapshot) cache.delete();
        LIVE_CACHES.clear();
    }

    // Camera-space box in which the recorded face-culling decisions remain valid.
    public static final class ValidBox {

        /**
         * Bounds are exclusive; reset sets them to infinities so contains holds for any finite
         * position.
         */
        public float minX, maxX, minY, maxY, minZ, maxZ;

        public ValidBox() {
            reset();
        }

        public void reset() {
            this.minX = Float.NEGATIVE_INFINITY; this.maxX = Float.POSITIVE_INFINITY;
            this.minY = Float.NEGATIVE_INFINITY; this.maxY = Float.POSITIVE_INFINITY;
            this.minZ = Float.NEGATIVE_INFINITY; this.maxZ = Float.POSITIVE_INFINITY;
        }

        /**
         * Returns cam > t and narrows the box so that the same answer holds anywhere inside it. If
         * true, minX rises to t, so contains then needs x > t; if false, maxX drops to nextUp(t),
         * so contains needs x <= t. Example: t = 4, cam = 5 gives true and minX = 4, and a later
         * camera at x = 3.9 fails contains.
         */
        public boolean testGreaterX(float cam, float t) {
            if (cam > t) { if (t > minX) minX = t; return true; }
            float u = Math.nextUp(t); if (u < maxX) maxX = u; return false;
        }

        /**
         * Mirror of testGreaterX: true raises no bound but lowers maxX to t; false raises minX to
         * nextDown(t), so contains then needs x >= t.
         */
        public boolean testLessX(float cam, float t) {
            if (cam < t) { if (t < maxX) maxX = t; return true; }
            float d = Math.nextDown(t); if (d > minX) minX = d; return false;
        }

        public boolean testGreaterY(float cam, float t) {
            if (cam > t) { if (t > minY) minY = t; return true; }
            float u = Math.nextUp(t); if (u < maxY) maxY = u; return false;
        }

        public boolean testLessY(float cam, float t) {
            if (cam < t) { if (t < maxY) maxY = t; return true; }
            float d = Math.nextDown(t); if (d > minY) minY = d; return false;
        }

        public boolean testGreaterZ(float cam, float t) {
            if (cam > t) { if (t > minZ) minZ = t; return true; }
            float u = Math.nextUp(t); if (u < maxZ) maxZ = u; return false;
        }

        public boolean testLessZ(float cam, float t) {
            if (cam < t) { if (t < maxZ) maxZ = t; return true; }
            float d = Math.nextDown(t); if (d > minZ) minZ = d; return false;
        }

        /**
         * Strict comparisons pair with the nextUp/nextDown bounds above; a NaN coordinate fails
         * every test.
         */
        public boolean contains(float x, float y, float z) {
            return x > minX && x < maxX && y > minY && y < maxY && z > minZ && z < maxZ;
        }
    }

    public static final class Entry {

        /**
         * Compared by reference in matches, not by equals.
         */
        private Object listIdentity;
        private int listGeneration;
        private int regionUploadGeneration;
        private boolean useFaceCulling;
        private int stride;

        private boolean valid;
        private boolean empty;

        /**
         * Consulted only when face culling is on; capture and invalidate leave it unchanged, so
         * narrowing and resetting happen through its own methods.
         */
        public final ValidBox validBox = new ValidBox();

        private CompactIndexBatch[] indexBatches;

        public Entry() {}

        /**
         * True only when every recorded key equals the given one. The camera box is checked only
         * with face culling on, since without it the recorded draws do not depend on where the
         * camera is.
         */
        public boolean matches(Object list, int listGen, int regionUploadGen, boolean faceCulling, int vertexStride,
                               float camX, float camY, float camZ) {
            if (!this.valid || this.listIdentity != list) return false;
            if (this.listGeneration != listGen) return false;
            if (this.regionUploadGeneration != regionUploadGen) return false;
            if (this.useFaceCulling != faceCulling) return false;
            if (this.stride != vertexStride) return false;
            if (faceCulling && !this.validBox.contains(camX, camY, camZ)) return false;
            return true;
        }

        public boolean isEmpty() {
            return this.empty;
        }

        /**
         * Keeps the native batches so a later capture can reuse their memory.
         */
        public void invalidate() {
            this.valid = false;
            this.listIdentity = null;
        }

        /**
         * When nonEmpty is true, sourceBatches must hold INDEX_TYPE_COUNT non-null batches. When
         * it is false, the entry becomes valid but empty, and old batches are cleared to count 0
         * rather than freed.
         */
        public void capture(Object list, int listGen, int regionUploadGen, boolean faceCulling, int vertexStride,
                            MultiDrawBatch[] sourceBatches, boolean nonEmpty) {
            this.listIdentity = list;
            this.listGeneration = listGen;
            this.regionUploadGeneration = regionUploadGen;
            this.useFaceCulling = faceCulling;
            this.stride = vertexStride;
            this.empty = !nonEmpty;
            this.valid = true;

            if (!nonEmpty) {
                if (this.indexBatches != null) {
                    for (var b : this.indexBatches) if (b != null) b.clear();
                }
                return;
            }

            if (this.indexBatches == null) {
                this.indexBatches = new CompactIndexBatch[INDEX_TYPE_COUNT];
            }
            for (int i = 0; i < INDEX_TYPE_COUNT; i++) {
                var src = sourceBatches[i];
                // Clearing the stale copy from an earlier capture makes execute skip this index
                // type.
                if (src.isEmpty()) {
                    var existing = this.indexBatches[i];
                    if (existing != null) existing.clear();
                    continue;
                }
                var dst = this.indexBatches[i];
                if (dst == null) {
                    dst = new CompactIndexBatch();
                    this.indexBatches[i] = dst;
                }
                dst.copyFrom(src);
            }
        }

        /**
         * Opens one tessellating command list per non-empty index type and closes it before the
         * next. An entry never captured with data has a null array and draws nothing.
         */
        public void execute(CommandList commandList, GlTessellation tessellation) {
            var arr = this.indexBatches;
            if (arr == null) return;
            for (int i = 0; i < arr.length; i++) {
                var batch = arr[i];
                if (batch == null || batch.count <= 0) continue;
                try (DrawCommandList drawCommandList = commandList.beginTessellating(tessellation)) {
                    drawCommandList.multiDrawElementsBaseVertex(batch.bufPointer, batch.bufCount,
                            batch.bufBaseVertex, GlIndexType.VALUES[i]);
                }
            }
        }

        /**
         * Frees all native memory; capture can later allocate the batch array again.
         */
        public void delete() {
            this.valid = false;
            this.listIdentity = null;
            this.empty = true;
            var arr = this.indexBatches;
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] != null) {
                        arr[i].delete();
                        arr[i] = null;
                    }
                }
                this.indexBatches = null;
            }
        }
    }

    /**
     * Owns three off-heap arrays allocated with MemoryUtil that only delete frees.
     */
    private static final class CompactIndexBatch {

        private PointerBuffer bufPointer;
        private IntBuffer bufCount;
        private IntBuffer bufBaseVertex;
        private int capacity;
        /**
         * Number of valid draws in the buffers; execute skips the batch when it is zero.
         */
        int count;

        void clear() { this.count = 0; }

        void copyFrom(MultiDrawBatch src) {
            var srcPtr = src.getPointerBuffer();
            var srcCnt = src.getCountBuffer();
            var srcBase = src.getBaseVertexBuffer();
            // memAddress reads from each source buffer's current position, so all three sources
            // must hold at least n elements from there.
            int n = srcCnt.remaining();
            this.count = n;
            if (n <= 0) return;
            ensureCapacity(n);
            // ensureCapacity may delete() the buffers, which resets count.
            this.count = n;
            // Byte sizes are n pointers of the platform pointer size, then n ints of 4 bytes each
            // for counts and base vertices.
            MemoryUtil.memCopy(MemoryUtil.memAddress(srcPtr), MemoryUtil.memAddress(this.bufPointer), (long) n * Pointer.POINTER_SIZE);
            MemoryUtil.memCopy(MemoryUtil.memAddress(srcCnt), MemoryUtil.memAddress(this.bufCount), (long) n * 4);
            MemoryUtil.memCopy(MemoryUtil.memAddress(srcBase), MemoryUtil.memAddress(this.bufBaseVertex), (long) n * 4);
            // Setting the limit to n makes the draw call see exactly the copied draws.
            this.bufPointer.position(0).limit(n);
            this.bufCount.position(0).limit(n);
            this.bufBaseVertex.position(0).limit(n);
        }

        // Reallocates when too small, or when a large buffer is less than a quarter used.
        private void ensureCapacity(int required) {
            // Example: capacity 256 and 50 required gives 200 < 256, so it shrinks to 64; capacity
            // 64 and 10 required keeps the buffer because small buffers never shrink.
            if (this.capacity >= required && (this.capacity <= 64 || required * 4 >= this.capacity)) return;
            delete();
            // Rounds up to a multiple of 16, e.g. 70 becomes 80 and 33 becomes 48.
            int newCap = (required + 15) & ~15;
            this.bufPointer = MemoryUtil.memAllocPointer(newCap);
            this.bufCount = MemoryUtil.memAllocInt(newCap);
            this.bufBaseVertex = MemoryUtil.memAllocInt(newCap);
            this.capacity = newCap;
        }

        /**
         * Each field is nulled after freeing, so a second call frees nothing again.
         */
        void delete() {
            if (this.bufPointer != null) { MemoryUtil.memFree(this.bufPointer); this.bufPointer = null; }
            if (this.bufCount != null) { MemoryUtil.memFree(this.bufCount); this.bufCount = null; }
            if (this.bufBaseVertex != null) { MemoryUtil.memFree(this.bufBaseVertex); this.bufBaseVertex = null; }
            this.capacity = 0; this.count = 0;
        }
    }
}
