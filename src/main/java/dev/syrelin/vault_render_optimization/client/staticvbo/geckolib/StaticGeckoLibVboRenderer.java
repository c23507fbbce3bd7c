/*
 * Bakes a GeckoLib bone's child cubes into one cached GPU vertex buffer and draws that buffer
 * instead of emitting each cube every frame. Each renderer call is bracketed by beginRender and
 * endRender, which decide eligibility once and keep a scope open on the shared draw session;
 * tryRenderBone runs per bone inside that scope. It takes the bone's render type from the
 * consumer, sets up the session, then looks up or bakes a buffer keyed by bone, format, light,
 * overlay and color. It draws the buffer under the bone's transform and recurses into child bones.
 * A failure while baking frees every buffer and turns the fast path off until the next resource
 * reload.
 */
package dev.syrelin.vault_render_optimization.client.staticvbo.geckolib;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;
import com.mojang.math.Vector4f;

import dev.syrelin.vault_render_optimization.client.entitygpu.GpuEntityModels;
import dev.syrelin.vault_render_optimization.client.staticvbo.StaticVboDrawSession;
import dev.syrelin.vault_render_optimization.client.staticvbo.StaticVboIrisCompat;
import dev.syrelin.vault_render_optimization.client.staticvbo.StaticVboRenderTypeHolder;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.geo.render.built.GeoCube;
import software.bernie.geckolib3.geo.render.built.GeoQuad;
import software.bernie.geckolib3.geo.render.built.GeoVertex;
import software.bernie.geckolib3.renderers.geo.IGeoRenderer;
import software.bernie.geckolib3.util.RenderUtils;

/**
 * Bakes each GeckoLib bone's child cubes into one static {@link VertexBuffer},
 * cached per bone, format, light, overlay and color in an LRU map, and draws
 * that buffer in place of per-cube vertex emission.
 */
public final class StaticGeckoLibVboRenderer {

    /**
     * Upper bound on cached buffers; once exceeded, the least recently used entries are closed and
     * removed in getOrBakeBone.
     */
    static final int MAX_VBOS = 512;
    /** Worth a VBO only when there are at least this many cubes (varies by shader pipeline). */
    private static final int MIN_CUBES_VANILLA = 1;
    /**
     * Used instead of MIN_CUBES_VANILLA while Iris reports extended vertex formats active, so
     * single-cube bones then take the normal emission path.
     */
    private static final int MIN_CUBES_SHADERS = 2;

    /** Composite key: a bone, the format the VBO was baked for, and light, overlay and color. */
    private static final class BoneKey {
        /**
         * Precomputed identity hash of the bone, so hashing never calls GeoBone's own hashCode;
         * equals ignores it and compares the bone reference directly.
         */
        final int identityHash;
        final GeoBone bone;
        final VertexFormat format;
        final int packedLight;
        final int packedOverlay;
        final int packedColor;
        final int hashCode;

        BoneKey(int identityHash, GeoBone bone, VertexFormat format, int packedLight, int packedOverlay,
                int packedColor) {
            this.identityHash = identityHash;
            this.bone = bone;
            this.format = format;
            this.packedLight = packedLight;
            this.packedOverlay = packedOverlay;
            this.packedColor = packedColor;
            // Standard 31-multiplier combination; the format also contributes by identity,
            // matching the reference comparison in equals.
            int h = identityHash;
            h = 31 * h + System.identityHashCode(format);
            h = 31 * h + packedLight;
            h = 31 * h + packedOverlay;
            h = 31 * h + packedColor;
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
            if (obj instanceof BoneKey other) {
                // Bone and format are compared by reference, so a distinct but equal VertexFormat
                // instance produces a separate cache entry and buffer.
                return bone == other.bone && format == other.format
                        && packedLight == other.packedLight
                        && packedOverlay == other.packedOverlay
                        && packedColor == other.packedColor;
            }
            return false;
        }
    }

    /**
     * Access-order map: each get moves its entry to the tail, so the iterator's first entry is
     * always the least recently used one, which the eviction loop relies on.
     */
    private static final LinkedHashMap<BoneKey, VertexBuffer> CACHE =
            new LinkedHashMap<>(128, 0.75f, true);
    /**
     * One draw session shared by every scope; it is closed when the outermost scope ends, when a
     * format cannot be built, on bake failure, and after each Iris-wrapped draw.
     */
    private static final StaticVboDrawSession SESSION = new StaticVboDrawSession();

    /**
     * Set only after a bake or upload throws; only onResourceManagerReload clears it.
     */
    private static boolean unavailable;
    /**
     * Counts entered calls that are currently open; the session and scope fields belong to the
     * outermost one.
     */
    private static int scopeDepth;
    /**
     * Counts every beginRender that passed the m_69586_ check, entered or not, and indexes
     * enteredStack.
     */
    private static int callDepth;
    /**
     * Starts at 16 entries and doubles whenever nesting reaches its length.
     */
    private static boolean[] enteredStack = new boolean[16];
    /** Buffer source of the outermost open scope. */
    private static MultiBufferSource scopeBuffer;
    /** Whether the outermost scope's buffer source is wrapped by Iris/Oculus for entities. */
    private static boolean scopeIrisWrapped;

    private StaticGeckoLibVboRenderer() {
    }

    public static boolean isAvailable() {
        return !unavailable;
    }

    public static int cachedVboCount() {
        return CACHE.size();
    }

    public static void onResourceManagerReload() {
        // A reload clears the disabled flag and drops every buffer, since baked geometry may no
        // longer match the reloaded models.
        unavailable = false;
        closeAll();
    }

    public static void onConfigDisabled() {
        if (CACHE.isEmpty()) {
            return;
        }
        // When the m_69586_ check fails, closeAll is handed to RenderSystem as a callback instead
        // of running here.
        if (RenderSystem.m_69586_()) {
            closeAll();
        } else {
            RenderSystem.m_69879_(StaticGeckoLibVboRenderer::closeAll);
        }
    }

    /**
     * Every buffer is closed before the map is cleared, so no uploaded buffer is left without a
     * reference.
     */
    private static void closeAll() {
        for (VertexBuffer vbo : CACHE.values()) {
            vbo.close();
        }
        CACHE.clear();
    }

    // ---------------------------------------------------------------- scope

    /**
     * Eligibility is decided here, once per {@code render()} call, and pushed
     * so the matching {@link #endRender()} knows whether this call opened a scope.
     */
    public static void beginRender(MultiBufferSource buffer) {
        // Nothing is pushed when this check fails; endRender makes the same check, so pushes and
        // pops stay paired.
        if (!RenderSystem.m_69586_()) {
            return;
        }
        boolean entered = !unavailable
                && ClientOptimizationConfig.optimizationsEnabled()
                && ClientOptimizationConfig.gpuStaticGeckolibVbos
                && !GpuEntityModels.frameActive()
                && StaticVboDrawSession.isEnvironmentEligible(buffer);
        if (callDepth == enteredStack.length) {
            enteredStack = Arrays.copyOf(enteredStack, enteredStack.length * 2);
        }
        // The flag is pushed even when not entered, so endRender pops exactly one entry per call
        // and only unwinds scopes this call opened.
        enteredStack[callDepth++] = entered;
        if (!entered) {
            return;
        }
        // Only the outermost entered call records the buffer source and its Iris wrapping; nested
        // renderers reuse them.
        if (scopeDepth == 0) {
            scopeBuffer = buffer;
            scopeIrisWrapped = StaticVboDrawSession.isIrisEntityWrapped(buffer);
        }
        scopeDepth++;
    }

    public static void endRender() {
        // An endRender without a matching beginRender finds callDepth at zero and is ignored.
        if (!RenderSystem.m_69586_() || callDepth <= 0) {
            return;
        }
        boolean entered = enteredStack[--callDepth];
        if (!entered || scopeDepth <= 0) {
            return;
        }
        scopeDepth--;
        // The session stays set up across nested renderers and is closed only when the last
        // entered scope exits.
        if (scopeDepth == 0) {
            SESSION.close();
            scopeBuffer = null;
            scopeIrisWrapped = false;
        }
    }

    // ------------------------------------------------------------- fast path

    /**
     * Called per bone. Returns true only when the bone's cubes were drawn via a
     * single static VBO and its child bones were rendered recursively; the caller
     * then skips its own cube emission for this bone.
     */
    public static boolean tryRenderBone(IGeoRenderer<?> renderer, GeoBone bone, PoseStack poseStack,
            VertexConsumer consumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // Returning false leaves the caller to emit this bone's cubes in the normal way.
        if (scopeDepth <= 0 || unavailable || bone == null || consumer == null) {
            return false;
        }
        if (bone.isHidden() || bone.cubesAreHidden() || bone.childCubes == null || bone.childCubes.isEmpty()) {
            return false;
        }
        // Only consumers implementing StaticVboRenderTypeHolder tell which render type they feed,
        // and without that the buffer cannot be drawn with matching state.
        if (!(consumer instanceof StaticVboRenderTypeHolder holder)) {
            return false;
        }
        RenderType renderType = holder.vro$getRenderType();
        // Render types with f_110393_ set are never baked.
        if (renderType == null || renderType.f_110393_) {
            return false;
        }
        boolean shadersActive = StaticVboIrisCompat.isExtendedFormatActive();
        int minCubes = shadersActive ? MIN_CUBES_SHADERS : MIN_CUBES_VANILLA;
        if (bone.childCubes.size() < minCubes) {
            return false;
        }
        boolean irisWrappedType = StaticVboIrisCompat.isIrisWrappedRenderType(renderType);
        // The session prepares the render type's state; if that fails the bone falls back to
        // normal emission.
        if (!SESSION.ensureRenderType(renderType, scopeIrisWrapped)) {
            return false;
        }
        VertexFormat targetFormat = SESSION.format();
        // The session was already set up for this render type, so it is closed before falling
        // back.
        if (targetFormat == null || !StaticVboIrisCompat.canBuildVboForFormat(targetFormat)) {
            SESSION.close();
            return false;
        }
        final VertexBuffer vbo;
        try {
            vbo = getOrBakeBone(bone, targetFormat, packedLight, packedOverlay, red, green, blue, alpha);
        } catch (RuntimeException | LinkageError ignored) {
            SESSION.close();
            closeAll();
            unavailable = true;
            return false;
        }
        if (vbo == null) {
            SESSION.close();
            return false;
        }
        // Paired with the m_85849_ call after the children render, so the bone transform applied
        // here does not leak into sibling bones.
        poseStack.m_85836_();
        RenderUtils.prepMatrixForBone(poseStack, bone);
        try {
            SESSION.draw(vbo, poseStack.m_85850_());
        } finally {
            // Non-wrapped render types stay set up for sibling bones;
            // Iris-wrapped ones are closed after each draw.
            if (irisWrappedType) {
                SESSION.close();
            }
        }
        // Children go back through the renderer, so each child bone can itself take the fast path
        // or fall back.
        if (!bone.childBonesAreHiddenToo() && bone.childBones != null) {
            for (GeoBone child : bone.childBones) {
                renderer.renderRecursively(child, poseStack, consumer, packedLight, packedOverlay,
                        red, green, blue, alpha);
            }
        }
        poseStack.m_85849_();
        return true;
    }

    private static VertexBuffer getOrBakeBone(GeoBone bone, VertexFormat targetFormat,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Color is part of the key because it is baked into the vertices; for example tints of
        // alpha 1.0 and 0.5 pack differently and bake separate buffers.
        int packedColor = packRgba(red, green, blue, alpha);
        BoneKey key = new BoneKey(System.identityHashCode(bone), bone, targetFormat,
                packedLight, packedOverlay, packedColor);
        VertexBuffer existing = CACHE.get(key);
        if (existing != null) {
            return existing;
        }
        VertexBuffer uploaded = bakeBone(bone.childCubes, targetFormat, packedLight, packedOverlay,
                red, green, blue, alpha);
        if (uploaded == null) {
            return null;
        }
        CACHE.put(key, uploaded);
        // Entries beyond MAX_VBOS are removed from the head, the least recently used, and their
        // buffers closed; the entry just inserted is at the tail and survives.
        while (CACHE.size() > MAX_VBOS) {
            Iterator<Map.Entry<BoneKey, VertexBuffer>> it = CACHE.entrySet().iterator();
            Map.Entry<BoneKey, VertexBuffer> eldest = it.next();
            eldest.getValue().close();
            it.remove();
        }
        return uploaded;
    }

    /**
     * Bakes all child cubes of one bone into one static buffer. Positions are
     * baked under each cube's pivot and rotation transform; the bone's own
     * {@code prepMatrixForBone} transform is applied at draw time.
     */
    private static VertexBuffer bakeBone(List<GeoCube> cubes, VertexFormat targetFormat,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The first pass counts quads with the same filter the writing pass uses, to size the
        // buffer; no valid quads means no buffer and a fallback.
        int quadCount = 0;
        for (GeoCube cube : cubes) {
            if (cube == null || cube.quads == null) {
                continue;
            }
            for (GeoQuad quad : cube.quads) {
                if (quad != null && quad.vertices != null && quad.vertices.length == 4 && quad.normal != null) {
                    quadCount++;
                }
            }
        }
        if (quadCount == 0) {
            return null;
        }
        // The larger of the two strides keeps the buffer big enough in either format; for example
        // 10 quads with a 36-byte stride reserve 10*4*36+256 = 1696 bytes.
        int stride = Math.max(DefaultVertexFormat.f_85812_.m_86020_(), targetFormat.m_86020_());
        BufferBuilder builder = new BufferBuilder(quadCount * 4 * stride + 256);
        PoseStack bakePose = new PoseStack();

        // Under active extended formats, base formats are begun without Iris extension, so the
        // written layout matches targetFormat.
        StaticVboIrisCompat.beginBufferForFormat(builder, VertexFormat.Mode.QUADS, targetFormat);
        for (GeoCube cube : cubes) {
            if (cube == null || cube.quads == null) {
                continue;
            }
            bakePose.m_85836_();
            RenderUtils.translateToPivotPoint(bakePose, cube);
            RenderUtils.rotateMatrixAroundCube(bakePose, cube);
            RenderUtils.translateAwayFromPivotPoint(bakePose, cube);
            Matrix4f poseMat = bakePose.m_85850_().m_85861_();
            Matrix3f normMat = bakePose.m_85850_().m_85864_();
            // For a cube of size (4, 0, 4), flipX and flipZ are true and flipY is false, so
            // normals with a negative X or Z component are turned positive on that axis.
            boolean flipX = cube.size != null && (cube.size.m_122260_() == 0 || cube.size.m_122269_() == 0);
            boolean flipY = cube.size != null && (cube.size.m_122239_() == 0 || cube.size.m_122269_() == 0);
            boolean flipZ = cube.size != null && (cube.size.m_122239_() == 0 || cube.size.m_122260_() == 0);

            for (GeoQuad quad : cube.quads) {
                if (quad == null || quad.vertices == null || quad.vertices.length != 4 || quad.normal == null) {
                    continue;
                }
                // The quad's normal is transformed by the cube's pivot and rotation normal matrix
                // before any flip.
                Vector3f normal = quad.normal.m_122281_();
                normal.m_122249_(normMat);
                if (flipX && normal.m_122239_() < 0) {
                    normal.m_122263_(-1, 1, 1);
                }
                if (flipY && normal.m_122260_() < 0) {
                    normal.m_122263_(1, -1, 1);
                }
                if (flipZ && normal.m_122269_() < 0) {
                    normal.m_122263_(1, 1, -1);
                }
                for (GeoVertex vertex : quad.vertices) {
                    if (vertex == null || vertex.position == null) {
                        continue;
                    }
                    Vector4f pos = new Vector4f(vertex.position.m_122239_(), vertex.position.m_122260_(),
                            vertex.position.m_122269_(), 1.0f);
                    pos.m_123607_(poseMat);
                    // Light and overlay are written into each vertex, which is why both belong to
                    // the cache key.
                    builder.m_5954_(pos.m_123601_(), pos.m_123615_(), pos.m_123616_(),
                            red, green, blue, alpha,
                            vertex.textureU, vertex.textureV,
                            packedOverlay, packedLight,
                            normal.m_122239_(), normal.m_122260_(), normal.m_122269_());
                }
            }
            bakePose.m_85849_();
        }
        // Building must be finished before the data can be uploaded below.
        builder.m_85721_();

        VertexBuffer vbo = new VertexBuffer();
        try {
            // If upload fails the new buffer is closed and the error rethrown, reaching the
            // handler in tryRenderBone that disables the fast path.
            vbo.m_85925_(builder);
            return vbo;
        } catch (RuntimeException | LinkageError e) {
            vbo.close();
            throw e;
        }
    }

    /**
     * Each channel is scaled to 0..255, rounded and clamped; for example (1.0, 0.5, 0.0, 1.0)
     * gives 255, 128, 0, 255, and 1.2 clamps to 255.
     */
    static int packRgba(float r, float g, float b, float a) {
        int ri = Math.max(0, Math.min(255, Math.round(r * 255.0f)));
        int gi = Math.max(0, Math.min(255, Math.round(g * 255.0f)));
        int bi = Math.max(0, Math.min(255, Math.round(b * 255.0f)));
        int ai = Math.max(0, Math.min(255, Math.round(a * 255.0f)));
        // Alpha occupies the top byte, then red, green and blue, so the example above packs to
        // 0xFFFF8000.
        return ai << 24 | ri << 16 | gi << 8 | bi;
    }
}
