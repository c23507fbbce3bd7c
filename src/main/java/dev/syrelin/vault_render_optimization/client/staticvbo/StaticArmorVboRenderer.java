/*
 * Draws eligible armor model parts from cached vertex buffers instead of emitting their vertices
 * each frame, and sends every other part through the normal buffered path. renderArmorModel opens
 * a scope held in static fields: it binds the base render type, reads the active shader and
 * format, and for vanilla shaders applies the uniforms once. It then renders the model into a
 * marker consumer. While the scope is open, tryRenderPart draws parts from the cache and queues
 * glint work. Any vertex that still reaches the marker lazily binds a real consumer, undoing the
 * scope's shader state first. After teardown, the queued glints are drawn in a second pass; scopes
 * cannot nest, since renderArmorModel declines while scopeActive is set.
 */
package dev.syrelin.vault_render_optimization.client.staticvbo;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;

import dev.syrelin.vault_render_optimization.client.entitygpu.GpuEntityAudit;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders armor ModelParts from cached static VBOs while a scope opened by
 * {@link #renderArmorModel} is active. Parts that are not eligible are rendered through the
 * vanilla immediate path via a lazily bound fallback consumer.
 */
public final class StaticArmorVboRenderer {

    /** Minimum visible cubes for a part drawn with an extended (shader pack) shader. */
    static final int MIN_CUBES_SHADERS = 12;
    /** Minimum visible cubes for a part drawn with a vanilla shader. */
    static final int MIN_CUBES_VANILLA = 6;

    /**
     * Index i of this array names the sampler that prepareAndApplyVanillaShaderOnce fills from
     * RenderSystem.m_157203_(i), so the twelve entries cover slots 0 to 11.
     */
    private static final String[] SAMPLER_NAMES = {
            "Sampler0", "Sampler1", "Sampler2", "Sampler3",
            "Sampler4", "Sampler5", "Sampler6", "Sampler7",
            "Sampler8", "Sampler9", "Sampler10", "Sampler11"
    };

    /**
     * Example: a part whose subtree has 8 visible cubes meets the vanilla minimum of 6 and is
     * drawn from a VBO, but falls short of 12 under an extended shader and goes to the fallback
     * consumer.
     */
    static int minCubes(boolean extended) {
        return extended ? MIN_CUBES_SHADERS : MIN_CUBES_VANILLA;
    }

    private static final StaticModelPartVboCache CACHE = new StaticModelPartVboCache();
    /**
     * Set when a bake throws; once set, renderArmorModel declines at its first check until
     * onResourceManagerReload clears it.
     */
    private static boolean vboUnavailable;

    // Xaero's minimap radar renders entity models for its icons; while its public static flag
    // EntityRenderTracer.TRACING_MODEL_RENDERS is set, the fast path declines. The flag is resolved
    // reflectively, once, and only when the audit saw Xaero's trace hook.
    private static boolean xaeroChecked;
    /**
     * Stays null after the one-time lookup fails, which isXaeroTracing reports as tracing.
     */
    private static MethodHandle xaeroTracingHandle;

    /**
     * The scope fields below are meaningful only between their assignment in renderArmorModel and
     * teardownBasePass, which resets them all.
     */
    private static boolean scopeActive;
    private static MultiBufferSource scopeBuffer;
    private static RenderType scopeBaseRenderType;
    private static boolean scopeGlint;
    private static ShaderInstance scopeShader;
    private static VertexFormat scopeFormat;
    private static boolean scopeExtendedShader;
    /**
     * True while the scope's vanilla shader is applied. ensureFallbackConsumer clears it when the
     * immediate path takes over, and tryRenderPart re-applies the shader on the next VBO part.
     */
    private static boolean scopeVanillaApplied;
    private static boolean scopeEntityShardActive;
    /**
     * Holds a copy of the model-view matrix taken when the scope opens; each part multiplies a
     * fresh copy of it, so parts never compound each other's transforms.
     */
    private static Matrix4f scopeBaseModelView;
    /**
     * The light directions as read when the scope opens. Per-part rotations start from these, and
     * the originals are written back before the shader is handed on.
     */
    private static Vector3f scopeOrigLight0;
    private static Vector3f scopeOrigLight1;

    /**
     * Filled during the base pass and drawn only after teardown; it is cleared both when a scope
     * opens and after the glint pass.
     */
    private static final List<PendingGlint> PENDING_GLINTS = new ArrayList<>(8);
    /** Sentinel consumer passed to the model; binds the real consumer only when vertices are emitted. */
    private static final VertexConsumer LAZY_FALLBACK_MARKER = new LazyFallbackConsumer();
    /**
     * Null until the first vertex reaches the marker; it is reset to null at teardown so the next
     * scope binds its own consumer.
     */
    private static VertexConsumer lazyFallbackReal;

    private StaticArmorVboRenderer() {
    }

    public static boolean isAvailable() {
        return !vboUnavailable;
    }

    public static boolean isBaking() {
        return CACHE.isBaking();
    }

    /**
     * Reports false during a bake even with an open scope, matching the bake check in
     * tryRenderPart.
     */
    public static boolean isScopeActive() {
        return scopeActive && !CACHE.isBaking();
    }

    /**
     * Clears the failure flag and drops every cached buffer so parts are baked again for the new
     * resources.
     */
    public static void onResourceManagerReload() {
        vboUnavailable = false;
        CACHE.closeAll();
    }

    public static void onConfigDisabled() {
        if (CACHE.size() == 0) {
            return;
        }
        // closeAll runs at once when RenderSystem.m_69586_ is true; otherwise it is handed to
        // RenderSystem.m_69879_ as a queued task.
        if (RenderSystem.m_69586_()) {
            CACHE.closeAll();
        } else {
            RenderSystem.m_69879_(CACHE::closeAll);
        }
    }

    public static int cachedVboCount() {
        return CACHE.size();
    }

    /**
     * Renders the armor model, drawing eligible parts from static VBOs. Returns false without
     * rendering when the fast path is declined (disabled, off the render thread, outline buffers,
     * Iris shadow/gbuffer phases, Xaero tracing, or an unusable shader).
     */
    public static boolean renderArmorModel(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                           boolean glint, Model model, float red, float green, float blue,
                                           ResourceLocation armorTexture) {
        // scopeActive is part of this first check because a second scope would overwrite the
        // static fields the first one is still using.
        if (vboUnavailable || scopeActive
                || !ClientOptimizationConfig.optimizationsEnabled()
                || !ClientOptimizationConfig.gpuStaticArmorVbos
                || !RenderSystem.m_69586_()) {
            return false;
        }
        if (model == null || armorTexture == null || buffer == null
                || buffer instanceof OutlineBufferSource
                || StaticVboIrisCompat.isShadowPass()
                || isXaeroTracing()) {
            return false;
        }
        // A buffer other than the plain BufferSource under an extended format is an Iris-wrapped entity buffer.
        boolean irisEntityWrapped = !(buffer instanceof MultiBufferSource.BufferSource)
                && StaticVboIrisCompat.isExtendedFormatActive();
        RenderType baseType = RenderType.m_110431_(armorTexture);
        boolean irisRenderType = StaticVboIrisCompat.isIrisWrappedRenderType(baseType);
        // An Iris-wrapped render type during the gbuffer phase is declined before any GL state has
        // been changed, so nothing needs undoing here.
        if (irisRenderType && StaticVboIrisCompat.isGbufferPhaseActive()) {
            return false;
        }

        // Bind the base render type up front; if that fails, the fast path is declined.
        boolean entityShardActive = !irisRenderType && irisEntityWrapped
                && StaticVboIrisCompat.setupEntityRenderState();
        // If binding the render type throws, the entity state is undone and the caller renders the
        // armor normally.
        try {
            baseType.m_110185_();
        } catch (RuntimeException | LinkageError e) {
            if (entityShardActive) {
                StaticVboIrisCompat.clearEntityRenderState();
            }
            return false;
        }
        ShaderInstance shader = RenderSystem.m_157196_();
        // Without a shader or with a format the cache cannot build, m_110188_ undoes the earlier
        // m_110185_ before declining.
        if (shader == null || !StaticVboIrisCompat.canBuildVboForFormat(shader.m_173364_())) {
            baseType.m_110188_();
            if (entityShardActive) {
                StaticVboIrisCompat.clearEntityRenderState();
            }
            return false;
        }

        VertexFormat format = shader.m_173364_();
        // This choice fixes the draw path for the whole scope: manually managed uniforms with
        // m_166887_, or m_166867_ handing the matrices to the shader per draw.
        boolean extendedShader = StaticVboIrisCompat.isExtendedShader(shader, format);

        // All scope fields are set before the model renders, because tryRenderPart and the marker
        // consumer read them during that call.
        scopeActive = true;
        scopeBuffer = buffer;
        scopeBaseRenderType = baseType;
        scopeGlint = glint;
        scopeShader = shader;
        scopeFormat = format;
        scopeExtendedShader = extendedShader;
        scopeVanillaApplied = false;
        scopeEntityShardActive = entityShardActive;
        // m_27658_ copies the matrix, so multiplying by a part pose leaves RenderSystem's own
        // matrix untouched.
        scopeBaseModelView = RenderSystem.m_157190_().m_27658_();
        scopeOrigLight0 = null;
        scopeOrigLight1 = null;
        lazyFallbackReal = null;
        PENDING_GLINTS.clear();

        if (!extendedShader) {
            // Apply the vanilla shader's uniforms once for the whole scope, remembering the
            // un-rotated light directions.
            RenderSystem.m_157461_(shader);
            if (shader.f_173313_ != null && shader.f_173314_ != null) {
                // The light uniforms are read after RenderSystem.m_157461_(shader) has run; those
                // values become the un-rotated originals.
                scopeOrigLight0 = readVec3(shader.f_173313_.m_166761_());
                scopeOrigLight1 = readVec3(shader.f_173314_.m_166761_());
            }
            prepareAndApplyVanillaShaderOnce(shader);
            scopeVanillaApplied = true;
        }

        try {
            // Parts reach tryRenderPart with this marker as their consumer; the marker's identity
            // is how tryRenderPart recognises parts belonging to this scope.
            model.m_7695_(poseStack, LAZY_FALLBACK_MARKER, packedLight,
                    OverlayTexture.f_118083_, red, green, blue, 1.0f);
        } finally {
            // Teardown runs even if the model throws. Without it scopeActive would stay true and
            // every later call would decline.
            teardownBasePass(true);
        }

        // Glints use their own render type, so they are drawn only after the base render type is
        // unbound. The list is emptied whether or not the glint pass ran.
        if (glint && !PENDING_GLINTS.isEmpty()) {
            renderPendingGlints(irisEntityWrapped);
        }
        PENDING_GLINTS.clear();
        // True means the model was rendered here, even if every part went through the fallback
        // consumer.
        return true;
    }

    /**
     * Draws one part from its VBO while a scope is active. Returns true when the part was handled
     * (drawn, or invisible); false when the caller must render it through the normal path.
     */
    public static boolean tryRenderPart(ModelPart part, PoseStack poseStack, VertexConsumer consumer,
                                        int packedLight, int packedOverlay,
                                        float red, float green, float blue, float alpha) {
        // Only a part rendered into this scope's marker is handled; any other consumer, or a call
        // during a bake, is left to the normal path.
        if (!scopeActive || CACHE.isBaking() || consumer != LAZY_FALLBACK_MARKER) {
            return false;
        }
        // Returning true for an invisible part stops the caller from drawing it, so neither it nor
        // its children render anything.
        if (!part.f_104207_) {
            // Invisible parts render nothing.
            return true;
        }
        // One subtree walk supplies eligibility, the visible cube count checked against minCubes,
        // and the child pose hash that goes into the cache lookup.
        StaticModelPartVboCache.SubtreeCheck check = CACHE.inspectSubtree(part);
        if (!check.eligible() || check.visibleCubes() < minCubes(scopeExtendedShader)) {
            return false;
        }

        VertexBuffer vbo;
        try {
            // Light, overlay and colour are passed to the bake along with the subtree data. Any
            // throw closes the whole cache rather than leaving it partly built.
            vbo = CACHE.getOrBakeBase(part, check.childPoseHash(), check.visibleCubes(), scopeFormat,
                    packedLight, packedOverlay, red, green, blue, alpha);
        } catch (RuntimeException | LinkageError e) {
            // A failed bake disables the VBO path until the next resource reload.
            CACHE.closeAll();
            vboUnavailable = true;
            return false;
        }
        if (vbo == null) {
            return false;
        }

        // The push and pop around the part transform leave the caller's pose stack as it was; only
        // the computed modelView keeps the part's pose.
        poseStack.m_85836_();
        part.m_104299_(poseStack);
        Matrix4f modelView = scopeBaseModelView.m_27658_();
        modelView.m_27644_(poseStack.m_85850_().m_85861_());

        if (!scopeExtendedShader) {
            // The fallback consumer may have unapplied the shader for an earlier part, so it is
            // applied again before this draw.
            if (!scopeVanillaApplied) {
                prepareAndApplyVanillaShaderOnce(scopeShader);
                scopeVanillaApplied = true;
            }
            if (scopeShader.f_173308_ != null) {
                scopeShader.f_173308_.m_5679_(modelView);
                scopeShader.f_173308_.m_85633_();
            }
            // Transform the light directions by the inverse of the part's normal matrix.
            if (scopeOrigLight0 != null && scopeOrigLight1 != null
                    && scopeShader.f_173313_ != null && scopeShader.f_173314_ != null) {
                Matrix3f invNormal = poseStack.m_85850_().m_85864_().m_8183_();
                invNormal.m_8155_();
                // The rotated directions are rebuilt from the stored originals for every part, so
                // one part's rotation never carries into the next.
                Vector3f l0 = scopeOrigLight0.m_122281_();
                l0.m_122249_(invNormal);
                l0.m_122278_();
                Vector3f l1 = scopeOrigLight1.m_122281_();
                l1.m_122249_(invNormal);
                l1.m_122278_();
                scopeShader.f_173313_.m_142276_(l0);
                scopeShader.f_173313_.m_85633_();
                scopeShader.f_173314_.m_142276_(l1);
                scopeShader.f_173314_.m_85633_();
            }
            vbo.m_166887_();
        } else {
            // The extended path passes the part's modelView and the current RenderSystem
            // projection directly with the shader, so no uniforms are set by hand.
            vbo.m_166867_(modelView, RenderSystem.m_157192_(), scopeShader);
        }

        if (scopeGlint) {
            // The glint entry keeps this part's modelView so the glint pass draws at the same
            // place without walking the pose stack again.
            PENDING_GLINTS.add(new PendingGlint(part, check.childPoseHash(), check.visibleCubes(), modelView));
        }

        poseStack.m_85849_();
        return true;
    }

    /**
     * Repeats the base-pass setup for the glint render type and draws every queued part from glint
     * buffers keyed like the base buffers.
     */
    private static void renderPendingGlints(boolean irisEntityWrapped) {
        RenderType glintType = RenderType.m_110484_();
        boolean irisRenderType = StaticVboIrisCompat.isIrisWrappedRenderType(glintType);
        // In the gbuffer phase with a wrapped glint type, the queued glints are dropped for this
        // call.
        if (irisRenderType && StaticVboIrisCompat.isGbufferPhaseActive()) {
            return;
        }
        boolean entityShardActive = !irisRenderType && irisEntityWrapped
                && StaticVboIrisCompat.setupEntityRenderState();
        try {
            glintType.m_110185_();
        } catch (RuntimeException | LinkageError e) {
            if (entityShardActive) {
                StaticVboIrisCompat.clearEntityRenderState();
            }
            return;
        }
        try {
            ShaderInstance glintShader = RenderSystem.m_157196_();
            // This return still runs the outer finally, which unbinds the glint render type and
            // clears the entity state.
            if (glintShader == null || !StaticVboIrisCompat.canBuildVboForFormat(glintShader.m_173364_())) {
                return;
            }
            VertexFormat glintFormat = glintShader.m_173364_();
            boolean extendedShader = StaticVboIrisCompat.isExtendedShader(glintShader, glintFormat);
            Matrix4f projection = RenderSystem.m_157192_();
            if (!extendedShader) {
                // On the vanilla path the shader is applied once for all glints, and only the
                // model-view uniform changes between draws.
                prepareAndApplyVanillaShaderOnce(glintShader);
                try {
                    for (int i = 0; i < PENDING_GLINTS.size(); i++) {
                        PendingGlint pg = PENDING_GLINTS.get(i);
                        VertexBuffer glintVbo = CACHE.getOrBakeGlint(pg.part, pg.childPoseHash,
                                pg.visibleCubes, glintFormat);
                        if (glintVbo != null) {
                            if (glintShader.f_173308_ != null) {
                                glintShader.f_173308_.m_5679_(pg.modelView);
                                glintShader.f_173308_.m_85633_();
                            }
                            glintVbo.m_166887_();
                        }
                    }
                } finally {
                    // Unbind the shader and buffers after the glint draws.
                    glintShader.m_173362_();
                    glintFormat.m_86024_();
                    VertexBuffer.m_85931_();
                    VertexBuffer.m_166875_();
                }
            } else {
                // Glint buffers that come back null are skipped; the other queued parts are still
                // drawn.
                for (int i = 0; i < PENDING_GLINTS.size(); i++) {
                    PendingGlint pg = PENDING_GLINTS.get(i);
                    VertexBuffer glintVbo = CACHE.getOrBakeGlint(pg.part, pg.childPoseHash,
                            pg.visibleCubes, glintFormat);
                    if (glintVbo != null) {
                        glintVbo.m_166867_(pg.modelView, projection, glintShader);
                    }
                }
            }
        } catch (RuntimeException | LinkageError e) {
            // The remaining glint draws are skipped for this frame.
        } finally {
            glintType.m_110188_();
            if (entityShardActive) {
                StaticVboIrisCompat.clearEntityRenderState();
            }
        }
    }

    /**
     * Uploads the vanilla shader's samplers and global uniforms from {@link RenderSystem} and
     * applies the shader.
     */
    private static void prepareAndApplyVanillaShaderOnce(ShaderInstance shader) {
        // BufferUploader.m_166835_ runs before the shader is applied. Each uniform below is set
        // only when this shader declares it, so shaders with fewer uniforms pass the null checks
        // without effect.
        BufferUploader.m_166835_();
        for (int i = 0; i < SAMPLER_NAMES.length; i++) {
            shader.m_173350_(SAMPLER_NAMES[i], RenderSystem.m_157203_(i));
        }
        if (shader.f_173309_ != null) {
            shader.f_173309_.m_5679_(RenderSystem.m_157192_());
        }
        if (shader.f_200956_ != null) {
            shader.f_200956_.m_200759_(RenderSystem.m_200906_());
        }
        if (shader.f_173312_ != null) {
            shader.f_173312_.m_5941_(RenderSystem.m_157197_());
        }
        if (shader.f_173315_ != null) {
            shader.f_173315_.m_5985_(RenderSystem.m_157200_());
        }
        if (shader.f_173316_ != null) {
            shader.f_173316_.m_5985_(RenderSystem.m_157199_());
        }
        if (shader.f_173317_ != null) {
            shader.f_173317_.m_5941_(RenderSystem.m_157198_());
        }
        if (shader.f_202432_ != null) {
            shader.f_202432_.m_142617_(RenderSystem.m_202041_().m_202324_());
        }
        if (shader.f_173310_ != null) {
            shader.f_173310_.m_5679_(RenderSystem.m_157207_());
        }
        if (shader.f_173319_ != null) {
            shader.f_173319_.m_5985_(RenderSystem.m_157201_());
        }
        if (shader.f_173311_ != null) {
            // The screen-size uniform takes the window's two m_85441_ and m_85442_ values.
            Window window = Minecraft.m_91087_().m_91268_();
            shader.f_173311_.m_7971_(window.m_85441_(), window.m_85442_());
        }
        // m_173363_ runs last, after every sampler and uniform above has been set.
        shader.m_173363_();
    }

    /**
     * The only call passes true. The GL undo steps depend on consumerBound, while the field reset
     * at the end runs in every case.
     */
    private static void teardownBasePass(boolean consumerBound) {
        if (consumerBound && scopeVanillaApplied && scopeShader != null) {
            if (scopeOrigLight0 != null && scopeOrigLight1 != null) {
                if (scopeShader.f_173313_ != null) {
                    // The lights are restored before m_173362_ so the shader's uniforms hold the
                    // un-rotated values for anyone who uses the shader next.
                    scopeShader.f_173313_.m_142276_(scopeOrigLight0);
                }
                if (scopeShader.f_173314_ != null) {
                    scopeShader.f_173314_.m_142276_(scopeOrigLight1);
                }
            }
            scopeShader.m_173362_();
            if (scopeFormat != null) {
                scopeFormat.m_86024_();
            }
            VertexBuffer.m_85931_();
            VertexBuffer.m_166875_();
            scopeVanillaApplied = false;
        }
        if (consumerBound && scopeBaseRenderType != null) {
            // Undoes the m_110185_ made when the scope opened.
            scopeBaseRenderType.m_110188_();
        }
        if (consumerBound && scopeEntityShardActive) {
            StaticVboIrisCompat.clearEntityRenderState();
        }
        // Resetting these fields ends the scope. Afterwards tryRenderPart declines and the marker
        // finds no buffer to bind.
        scopeEntityShardActive = false;
        scopeActive = false;
        scopeBuffer = null;
        scopeBaseRenderType = null;
        scopeShader = null;
        scopeFormat = null;
        scopeBaseModelView = null;
        scopeOrigLight0 = null;
        scopeOrigLight1 = null;
        lazyFallbackReal = null;
    }

    private static VertexConsumer ensureFallbackConsumer() {
        // The work is done once per scope. Outside a scope, scopeBuffer is null and the method
        // returns null, so marker calls do nothing.
        if (lazyFallbackReal == null && scopeBuffer != null && scopeBaseRenderType != null) {
            if (scopeVanillaApplied && scopeShader != null) {
                // Restore the un-rotated light directions before handing over to the immediate path.
                if (scopeOrigLight0 != null && scopeOrigLight1 != null) {
                    if (scopeShader.f_173313_ != null) {
                        scopeShader.f_173313_.m_142276_(scopeOrigLight0);
                    }
                    if (scopeShader.f_173314_ != null) {
                        scopeShader.f_173314_.m_142276_(scopeOrigLight1);
                    }
                }
                scopeShader.m_173362_();
                if (scopeFormat != null) {
                    scopeFormat.m_86024_();
                }
                VertexBuffer.m_85931_();
                VertexBuffer.m_166875_();
                scopeVanillaApplied = false;
            }
            // ItemRenderer.m_115184_ builds the real consumer from the scope's buffer and base
            // render type, carrying the scope's glint flag.
            lazyFallbackReal = ItemRenderer.m_115184_(scopeBuffer, scopeBaseRenderType, false, scopeGlint);
        }
        return lazyFallbackReal;
    }

    private static Vector3f readVec3(FloatBuffer buf) {
        // Absolute get(index) reads leave the buffer's position unchanged.
        return new Vector3f(buf.get(0), buf.get(1), buf.get(2));
    }

    private static boolean isXaeroTracing() {
        // Without the audited trace hook, no reflection happens at all.
        if (!GpuEntityAudit.xaeroTraceHookPresent()) {
            return false; // no possible tracer: skip probing Xaero entirely
        }
        if (!xaeroChecked) {
            xaeroChecked = true;
            try {
                // Passing false to Class.forName loads the tracer class without running its static
                // initialiser.
                Class<?> tracer = Class.forName(
                        "xaero.hud.minimap.radar.icon.creator.render.trace.EntityRenderTracer",
                        false, StaticArmorVboRenderer.class.getClassLoader());
                xaeroTracingHandle = MethodHandles.publicLookup().findStaticGetter(
                        tracer, "TRACING_MODEL_RENDERS", boolean.class);
            } catch (Throwable ignored) {
                xaeroTracingHandle = null; // flag not found: stop trying
            }
        }
        MethodHandle handle = xaeroTracingHandle;
        if (handle == null) {
            // A failed lookup makes every later call decline while the hook is present.
            return true; // conservative: decline when the flag cannot be read
        }
        try {
            // invokeExact needs the cast to match the getter's type exactly; the handle returns a
            // primitive boolean.
            return (boolean) handle.invokeExact();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Holds everything the glint pass needs after the base scope's fields have been reset.
     */
    private record PendingGlint(ModelPart part, long childPoseHash, int visibleCubes, Matrix4f modelView) {
    }

    /**
     * Stands in for the real consumer while the model renders. Any vertex emitted to it belongs to
     * a part the scope did not take, so it binds the real fallback buffer and delegates to it.
     */
    private static final class LazyFallbackConsumer implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Each vertex method first tries to bind the real consumer, then delegates to it. With
            // nothing bound it returns the marker, so chained calls continue without effect.
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_5483_(x, y, z) : this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_6122_(r, g, b, a) : this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_7421_(u, v) : this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_7122_(u, v) : this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_7120_(u, v) : this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            VertexConsumer real = ensureFallbackConsumer();
            return real != null ? real.m_5601_(x, y, z) : this;
        }

        @Override
        public void m_5752_() {
            // The void methods follow the same rule and do nothing when no real consumer could be
            // bound.
            VertexConsumer real = ensureFallbackConsumer();
            if (real != null) {
                real.m_5752_();
            }
        }

        @Override
        public void m_142461_(int r, int g, int b, int a) {
            VertexConsumer real = ensureFallbackConsumer();
            if (real != null) {
                real.m_142461_(r, g, b, a);
            }
        }

        @Override
        public void m_141991_() {
            VertexConsumer real = ensureFallbackConsumer();
            if (real != null) {
                real.m_141991_();
            }
        }
    }
}
