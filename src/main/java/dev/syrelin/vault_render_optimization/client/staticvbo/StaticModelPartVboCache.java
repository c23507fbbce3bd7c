package dev.syrelin.vault_render_optimization.client.staticvbo;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Cache of baked static {@link ModelPart} subtrees.
 *
 * <ul> <li><b>Base bake</b>: keyed by identity(part) + child-pose hash +
 * format + sprite + packed light + overlay + packed color. Color is baked
 * into the vertices, so different tints get distinct VBOs.</li>
 * <li><b>Glint bake</b>: the same geometry with light and overlay 0, no
 * sprite and white color, cached under a separate {@link GlintKey}.</li>
 * </ul>
 *
 * <p>Geometry is recorded relative to the root part's local origin: the
 * root's position and rotation are zeroed while recording. Whether a
 * subtree may be baked is decided by {@link #inspectSubtree}.
 */
public final class StaticModelPartVboCache {
    /**
     * Limit on the combined VBO count (base + glint). Crossing it closes
     * the eldest entries until the total is back at the limit.
     */
    static final int MAX_TOTAL_VBOS = 512;

    /**
     * Number of child-pose hash changes after which a part is declared
     * dynamic: {@link #inspectSubtree} answers ineligible from then on and
     * the part's VBOs are evicted.
     */
    private static final int DYNAMIC_CHILD_THRESHOLD = 3;

    /** Access-ordered so the eldest entry is the least recently used. */
    private final LinkedHashMap<BaseKey, VertexBuffer> baseCache = new LinkedHashMap<>(128, 0.75f, true);
    /**
     * Access-ordered as well: a get() hit moves the entry to the tail, so the iterator's first
     * entry is the eviction candidate.
     */
    private final LinkedHashMap<GlintKey, VertexBuffer> glintCache = new LinkedHashMap<>(64, 0.75f, true);

    /**
     * Weakly keyed so per-part motion state disappears with the model and
     * fresh {@link ModelPart} instances start clean.
     */
    private final Map<ModelPart, ChildMotionState> childMotion =
            Collections.synchronizedMap(new WeakHashMap<>());

    // Reused across bakes; each bake pushes and pops one pose.
    private final PoseStack bakePose = new PoseStack();
    private boolean baking;
    /**
     * Must always equal baseCache.size() + glintCache.size(); every put, close-and-remove and
     * clear adjusts it in step.
     */
    private int totalVbos;

    /** Whether a bake is in progress. */
    public boolean isBaking() {
        return baking;
    }

    /** Live VBO count (base + glint). */
    public int size() {
        return totalVbos;
    }

    /**
     * Close every cached VBO and forget the per-part motion state.
     */
    public void closeAll() {
        for (VertexBuffer vbo : baseCache.values()) {
            vbo.close();
        }
        baseCache.clear();
        for (VertexBuffer vbo : glintCache.values()) {
            vbo.close();
        }
        glintCache.clear();
        childMotion.clear();
        totalVbos = 0;
    }

    /**
     * Eligibility verdict for a subtree plus its current child-pose hash.
     *
     * @param childPoseHash FNV-1a style hash over the children's
     *                      {@code visible} bits and the poses of visible
     *                      children, or {@code 0} when {@code eligible} is
     *                      {@code false}.
     * @param eligible {@code false} for a null/invisible root, a subtree
     *                 without visible cubes, or a part declared dynamic.
     * @param visibleCubes cube count of the root and its visible
     *                     descendants; {@code 0} for ineligible verdicts.
     */
    public record SubtreeCheck(boolean eligible, long childPoseHash, int visibleCubes) {
        static final SubtreeCheck INELIGIBLE = new SubtreeCheck(false, 0L, 0);
    }

    /** Mutable hash cursor threaded through {@link #hashChildren}. */
    private static final class HashCursor {
        long hash;
        int visibleCubes;

        HashCursor(long seed, int rootCubes) {
            this.hash = seed;
            this.visibleCubes = rootCubes;
        }

        /** FNV-1a step over a 32-bit value. */
        void mix(int value) {
            // The 64-bit FNV prime is applied to a whole 32-bit value per step rather than byte by
            // byte.
            hash = (hash ^ value) * 0x100000001b3L;
        }
    }

    /** Per-part count of child-pose hash changes. */
    private static final class ChildMotionState {
        long lastHash;
        int changes;
        /** Permanent: an ineligible verdict is final for the part's lifetime. */
        boolean dynamic;

        ChildMotionState(long initialHash) {
            this.lastHash = initialHash;
        }
    }

    private static final class BaseKey {
        final int identityHash;
        final ModelPart part;
        final long childPoseHash;
        final VertexFormat format;
        final TextureAtlasSprite sprite;
        final int packedLight;
        final int packedOverlay;
        final int packedColor;
        final int hashCode;

        BaseKey(int identityHash, ModelPart part, long childPoseHash, VertexFormat format, TextureAtlasSprite sprite,
                int packedLight, int packedOverlay, int packedColor) {
            this.identityHash = identityHash;
            this.part = part;
            this.childPoseHash = childPoseHash;
            this.format = format;
            this.sprite = sprite;
            this.packedLight = packedLight;
            this.packedOverlay = packedOverlay;
            this.packedColor = packedColor;
            // Computed once because every field is final. Format and sprite use identity hashes to
            // match the == comparison in equals.
            int h = identityHash;
            h = 31 * h + Long.hashCode(childPoseHash);
            h = 31 * h + System.identityHashCode(format);
            h = 31 * h + System.identityHashCode(sprite);
            h = 31 * h + packedLight;
            h = 31 * h + packedOverlay;
            h = 31 * h + packedColor;
            this.hashCode = h;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        // Part, format and sprite are compared by identity.
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof BaseKey other) {
                return part == other.part && childPoseHash == other.childPoseHash && format == other.format
                        && sprite == other.sprite && packedLight == other.packedLight
                        && packedOverlay == other.packedOverlay && packedColor == other.packedColor;
            }
            return false;
        }
    }

    private static final class GlintKey {
        final int identityHash;
        final ModelPart part;
        final long childPoseHash;
        final VertexFormat format;
        final int hashCode;

        GlintKey(int identityHash, ModelPart part, long childPoseHash, VertexFormat format) {
            this.identityHash = identityHash;
            this.part = part;
            this.childPoseHash = childPoseHash;
            this.format = format;
            int h = identityHash;
            h = 31 * h + Long.hashCode(childPoseHash);
            h = 31 * h + System.identityHashCode(format);
            this.hashCode = h;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof GlintKey other) {
                return part == other.part && childPoseHash == other.childPoseHash && format == other.format;
            }
            return false;
        }
    }

    /**
     * May {@code root}'s subtree be baked?
     *
     * <p>Ineligible when the root is null/hidden, when the subtree has no
     * visible cubes, or once the children's pose hash has changed
     * {@link #DYNAMIC_CHILD_THRESHOLD} times; the part is then declared
     * dynamic for good and its baked VBOs are evicted.
     */
    public SubtreeCheck inspectSubtree(ModelPart root) {
        if (root == null || !root.f_104207_) {
            return SubtreeCheck.INELIGIBLE;
        }
        // Hash only when children exist: the root pose is zeroed while
        // baking and childless parts have no child pose to track.
        int rootCubes = root.f_104212_.size();
        long hash = 1469598103934665603L; // hash seed
        // A childless root keeps the seed as its hash. Its hash never changes, so it can never be
        // declared dynamic.
        if (!root.f_104213_.isEmpty()) {
            HashCursor cursor = new HashCursor(hash, rootCubes);
            hashChildren(root, cursor);
            hash = cursor.hash;
            rootCubes = cursor.visibleCubes;
        }
        // No child-motion state is recorded here, so a subtree that later gains visible cubes
        // starts counting from scratch.
        if (rootCubes == 0) return SubtreeCheck.INELIGIBLE;
        ChildMotionState state = childMotion.get(root);
        if (state == null) {
            // The first sighting only records the hash; it is not counted as a change.
            childMotion.put(root, new ChildMotionState(hash));
        } else if (state.dynamic) {
            return SubtreeCheck.INELIGIBLE;
        } else if (state.lastHash != hash) {
            state.lastHash = hash;
            state.changes++;
            // Changes need not be consecutive and the count is never reset. Hashes A, B, A, C give
            // changes 1, 2, 3, so the part turns dynamic on C. Flipping back to an earlier pose
            // still counts.
            if (state.changes >= DYNAMIC_CHILD_THRESHOLD) {
                state.dynamic = true;
                // Closes both the base and the glint VBOs of this part, under every child-pose
                // hash and tint.
                evictPart(root);
                return SubtreeCheck.INELIGIBLE;
            }
        }
        return new SubtreeCheck(true, hash, rootCubes);
    }

    /**
     * Untextured base bake; see the sprite overload.
     */
    public VertexBuffer getOrBakeBase(
            ModelPart root, long childPoseHash, int visibleCubes, VertexFormat targetFormat,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        return getOrBakeBase(root, childPoseHash, visibleCubes, targetFormat, null,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Return the cached base VBO for these arguments, baking and caching
     * it on a miss. A null {@code sprite} bakes without a sprite wrapper.
     *
     * @return the cached or freshly baked VBO, or {@code null} when the
     * bake produced none
     */
    public VertexBuffer getOrBakeBase(
            ModelPart root, long childPoseHash, int visibleCubes, VertexFormat targetFormat,
            TextureAtlasSprite sprite,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Colors are keyed after rounding to 8 bits per channel. Tints that round to the same
        // bytes share one VBO, which keeps the floats of whichever call baked it first.
        int packedColor = packRgba(red, green, blue, alpha);
        BaseKey key = new BaseKey(System.identityHashCode(root), root, childPoseHash,
                targetFormat, sprite, packedLight, packedOverlay, packedColor);
        VertexBuffer existing = this.baseCache.get(key);
        if (existing != null) return existing;
        VertexBuffer uploaded = bakePart(root, visibleCubes, targetFormat, sprite,
                packedLight, packedOverlay, red, green, blue, alpha);
        if (uploaded == null) return null;
        this.baseCache.put(key, uploaded);
        this.totalVbos++;
        // The counter is raised before the budget check. At 513 VBOs the larger map holds at least
        // 257 entries, and the newest entry is its youngest, so the VBO returned here is never the
        // one closed.
        this.enforceBudget();
        return uploaded;
    }


    /**
     * Return the cached glint VBO, baking it on a miss without sprite,
     * with light and overlay 0 and white color.
     */
    public VertexBuffer getOrBakeGlint(ModelPart root, long childPoseHash, int visibleCubes,
            VertexFormat targetFormat) {
        GlintKey key = new GlintKey(System.identityHashCode(root), root, childPoseHash, targetFormat);
        VertexBuffer existing = this.glintCache.get(key);
        if (existing != null) return existing;
        VertexBuffer uploaded = bakePart(root, visibleCubes, targetFormat, null,
                0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        if (uploaded == null) return null;
        this.glintCache.put(key, uploaded);
        this.totalVbos++;
        this.enforceBudget();
        return uploaded;
    }

    /**
     * Bake {@code part}'s subtree into a fresh VBO. The root's position and
     * rotation are zeroed for the recording and restored afterwards, so
     * the recorded geometry is root-local.
     */
    private VertexBuffer bakePart(ModelPart part, int visibleCubes, VertexFormat format,
            TextureAtlasSprite sprite, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        RenderSystem.m_187554_();
        // A cube is 6 quads of 4 vertices. For example, 10 cubes give 240 vertices, with a floor
        // of one cube's worth.
        int projectedVertices = Math.max(24, visibleCubes * 24);
        int scratchBytes = Math.max(DefaultVertexFormat.f_85812_.m_86020_(), format.m_86020_());
        // 256 bytes of slack on top of the projected vertices times the larger of the two format
        // values.
        BufferBuilder builder = new BufferBuilder(projectedVertices * scratchBytes + 256);
        // Saved before any change so the finally block can restore the exact pose, even if
        // rendering throws.
        float origX = part.f_104200_;
        float origY = part.f_104201_;
        float origZ = part.f_104202_;
        float origXRot = part.f_104203_;
        float origYRot = part.f_104204_;
        float origZRot = part.f_104205_;
        this.baking = true;
        try {
            part.f_104200_ = 0.0F;
            part.f_104201_ = 0.0F;
            part.f_104202_ = 0.0F;
            part.f_104203_ = 0.0F;
            part.f_104204_ = 0.0F;
            part.f_104205_ = 0.0F;
            // Begin the buffer in a layout matching the target format.
            StaticVboIrisCompat.beginBufferForFormat(builder, VertexFormat.Mode.QUADS, format);
            VertexConsumer target = sprite != null ? sprite.m_118381_(builder) : builder;
            // Push and pop stay paired, so the reused stack is back at its starting depth after
            // every bake.
            this.bakePose.m_85836_();
            try {
                part.m_104306_(this.bakePose, target, packedLight, packedOverlay, red, green, blue, alpha);
            } finally {
                this.bakePose.m_85849_();
            }
            builder.m_85721_();
        } finally {
            part.f_104200_ = origX;
            part.f_104201_ = origY;
            part.f_104202_ = origZ;
            part.f_104203_ = origXRot;
            part.f_104204_ = origYRot;
            part.f_104205_ = origZRot;
            this.baking = false;
        }
        VertexBuffer vbo = new VertexBuffer();
        try {
            vbo.m_85925_(builder);
        } catch (RuntimeException | LinkageError failure) {
            vbo.close(); // don't leak the buffer handle on a failed upload
            throw failure;
        }
        return vbo;
    }

    /**
     * Remove and close every cached base/glint VBO belonging to {@code
     * part}.
     */
    private void evictPart(ModelPart part) {
        // Removal goes through the iterator, and no get() is made while iterating. On an
        // access-ordered map, get() counts as a structural change and would break the iteration.
        Iterator<Map.Entry<BaseKey, VertexBuffer>> bit = this.baseCache.entrySet().iterator();
        while (bit.hasNext()) {
            Map.Entry<BaseKey, VertexBuffer> entry = bit.next();
            if (entry.getKey().part == part) {
                entry.getValue().close();
                bit.remove();
                this.totalVbos--;
            }
        }
        Iterator<Map.Entry<GlintKey, VertexBuffer>> git = this.glintCache.entrySet().iterator();
        while (git.hasNext()) {
            Map.Entry<GlintKey, VertexBuffer> entry = git.next();
            if (entry.getKey().part == part) {
                entry.getValue().close();
                git.remove();
                this.totalVbos--;
            }
        }
    }

    /** Close the eldest entry of the larger sub-cache (base first on a
     * tie) until {@link #size()} is back at {@link #MAX_TOTAL_VBOS}. */
    private void enforceBudget() {
        while (size() > MAX_TOTAL_VBOS) {
            // The isEmpty guard lets a tie with both maps empty fall through to the break instead
            // of calling next() on an empty iterator.
            if (this.baseCache.size() >= this.glintCache.size() && !this.baseCache.isEmpty()) {
                Iterator<Map.Entry<BaseKey, VertexBuffer>> it = this.baseCache.entrySet().iterator();
                Map.Entry<BaseKey, VertexBuffer> eldest = it.next();
                eldest.getValue().close();
                it.remove();
                this.totalVbos--;
            } else if (!this.glintCache.isEmpty()) {
                Iterator<Map.Entry<GlintKey, VertexBuffer>> it = this.glintCache.entrySet().iterator();
                Map.Entry<GlintKey, VertexBuffer> eldest = it.next();
                eldest.getValue().close();
                it.remove();
                this.totalVbos--;
            } else {
                // Leaves the loop if the counter exceeds the limit while both maps are empty.
                break;
            }
        }
    }

    /**
     * Mix every child's {@code visible} bit into {@code cursor}; for
     * visible children also their six pose floats and cube count, then
     * descend into their children. Hidden children are not descended into.
     */
    private static void hashChildren(ModelPart parent, HashCursor cursor) {
        for (ModelPart child : parent.f_104213_.values()) {
            // The bit is mixed even for hidden children, so toggling a child's visibility alone
            // changes the hash.
            cursor.mix(child.f_104207_ ? 1 : 0);
            if (!child.f_104207_) continue;
            // Raw float bits are hashed, so any change in a pose value counts as motion, including
            // 0.0 versus -0.0.
            cursor.mix(Float.floatToIntBits(child.f_104200_));
            cursor.mix(Float.floatToIntBits(child.f_104201_));
            cursor.mix(Float.floatToIntBits(child.f_104202_));
            cursor.mix(Float.floatToIntBits(child.f_104203_));
            cursor.mix(Float.floatToIntBits(child.f_104204_));
            cursor.mix(Float.floatToIntBits(child.f_104205_));
            cursor.visibleCubes += child.f_104212_.size();
            if (!child.f_104213_.isEmpty()) hashChildren(child, cursor);
        }
    }

    static int packRgba(float red, float green, float blue, float alpha) {
        // Out-of-range values are clamped: 1.0 gives 255, 0.5 gives 128 (127.5 rounds up),
        // negative values give 0.
        int r = Math.max(0, Math.min(255, Math.round(red * 255.0f)));
        int g = Math.max(0, Math.min(255, Math.round(green * 255.0f)));
        int b = Math.max(0, Math.min(255, Math.round(blue * 255.0f)));
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        // ARGB order. The alpha shift may yield a negative int, which is only used as a key field.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
