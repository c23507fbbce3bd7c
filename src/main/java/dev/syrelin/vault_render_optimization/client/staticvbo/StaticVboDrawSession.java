package dev.syrelin.vault_render_optimization.client.staticvbo;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Matrix3f;
import com.mojang.math.Matrix4f;
import com.mojang.math.Vector3f;

import dev.syrelin.vault_render_optimization.client.entitygpu.GpuEntityAudit;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Holds the render state of one {@link RenderType} while cached VBOs are
 * drawn through its shader.
 *
 * <p>For non-extended (vanilla) shaders the shader's uniforms are applied
 * once in {@link #begin}; each draw then only uploads the model-view and
 * the light directions. Extended shaders draw through
 * {@code VertexBuffer}'s shader path with the given model-view.
 */
public final class StaticVboDrawSession {
    private static final String[] SAMPLER_NAMES = {
            "Sampler0", "Sampler1", "Sampler2", "Sampler3", "Sampler4", "Sampler5",
            "Sampler6", "Sampler7", "Sampler8", "Sampler9", "Sampler10", "Sampler11"};

    /** Handle to Xaero's minimap tracing flag, resolved once on first use. */
    private static boolean xaeroChecked;
    private static MethodHandle xaeroTracingHandle;

    // ---------------------------------------------------------------- fields

    private boolean active;
    private RenderType renderType;
    private ShaderInstance shader;
    private VertexFormat format;
    private boolean extended;
    /** {@code true} when the vanilla shader was applied in begin; close()
     * then clears the shader and buffer state. */
    private boolean vanillaApplied;

    /** Model-view captured at begin; draws multiply the pose onto a copy. */
    private Matrix4f baseModelView;

    /** Whether begin set up Iris's entity render state, which close() clears. */
    private boolean entityShardActive;

    /** Light direction uniforms read at begin for a vanilla shader; draws
     * transform copies of them and close() writes them back. */
    private Vector3f origLight0;
    private Vector3f origLight1;

    public boolean isActive() {
        return this.active;
    }

    public RenderType renderType() {
        return this.renderType;
    }

    public ShaderInstance shader() {
        return this.shader;
    }

    public VertexFormat format() {
        return this.format;
    }

    public boolean isExtendedShader() {
        return this.extended;
    }

    public Matrix4f baseModelView() {
        return this.baseModelView;
    }

    // ----------------------------------------------------------------- gates

    /** Whether VBO replay may be used for this buffer: non-null, not an
     * outline buffer, the RenderSystem check passes, not Iris's shadow
     * pass and not while Xaero's minimap traces model renders. */
    public static boolean isEnvironmentEligible(MultiBufferSource buffer) {
        return buffer != null
                && !(buffer instanceof OutlineBufferSource)
                && RenderSystem.m_69586_()
                && !StaticVboIrisCompat.isShadowPass()
                && !isXaeroTracing();
    }

    /** True when the buffer is not a vanilla {@code BufferSource} and Iris's
     * extended vertex format is active. */
    public static boolean isIrisEntityWrapped(MultiBufferSource buffer) {
        return !(buffer instanceof MultiBufferSource.BufferSource) && StaticVboIrisCompat.isExtendedFormatActive();
    }

    // ------------------------------------------------------------ begin/end

    /**
     * Take the session: set up {@code renderType}'s state, pick up its
     * shader and, for a non-extended shader, apply its uniforms once.
     *
     * @return false when the session could not be taken; no state is then
     * left set up
     */
    public boolean begin(RenderType renderType, boolean irisEntityWrapped) {
        if (this.active || renderType == null || renderType.f_110393_) {
            return false;
        }
        // A render type that is already wrapped is refused during the gbuffer phase.
        boolean alreadyWrapped = StaticVboIrisCompat.isIrisWrappedRenderType(renderType);
        if (alreadyWrapped && StaticVboIrisCompat.isGbufferPhaseActive()) return false;
        // Entity state is set up only for an unwrapped type whose caller reported Iris wrapping. A
        // false result from the setup leaves nothing to clear.
        boolean entityShard = !alreadyWrapped && irisEntityWrapped
                && StaticVboIrisCompat.setupEntityRenderState();
        try {
            renderType.m_110185_();
        } catch (RuntimeException | LinkageError failure) {
            // Entity state is cleared on every early-return path after it was set up, so a refused
            // session leaves no state behind.
            if (entityShard) StaticVboIrisCompat.clearEntityRenderState();
            return false; // a failed setup must not leave entity state behind
        }
        ShaderInstance current = RenderSystem.m_157196_();
        if (current == null || !StaticVboIrisCompat.canBuildVboForFormat(current.m_173364_())) {
            // From this point the render type's setup must also be undone on failure.
            renderType.m_110188_(); // undo the setup above
            if (entityShard) StaticVboIrisCompat.clearEntityRenderState();
            return false;
        }
        VertexFormat format = current.m_173364_();
        boolean extended = StaticVboIrisCompat.isExtendedShader(current, format);

        this.active = true;
        this.renderType = renderType;
        this.shader = current;
        this.format = format;
        this.extended = extended;
        this.vanillaApplied = false;
        this.entityShardActive = entityShard;
        // A copy is taken, so later changes to the RenderSystem model-view do not affect draws in
        // this session.
        this.baseModelView = RenderSystem.m_157190_().m_27658_(); // copy, captured once per session
        // Don't carry light from a previous session.
        this.origLight0 = null;
        this.origLight1 = null;

        if (!extended) {
            RenderSystem.m_157461_(current);
            if (current.f_173313_ != null && current.f_173314_ != null) {
                // The lights are read before the shader is applied. close() writes these values
                // back.
                this.origLight0 = readVec3(current.f_173313_.m_166761_());
                this.origLight1 = readVec3(current.f_173314_.m_166761_());
            }
            this.prepareAndApplyVanillaShaderOnce(current);
            // Set only after the apply call returns, so close() clears shader state only when it
            // was actually applied.
            this.vanillaApplied = true;
        }
        return true;
    }

    /**
     * Keep the session while the render type is unchanged, otherwise close
     * it and begin with the new type. Returns whether the session is active.
     */
    public boolean ensureRenderType(RenderType renderType, boolean irisEntityWrapped) {
        // Render types are compared by identity. An equal but distinct instance closes the session
        // and begins again.
        if (this.active && this.renderType == renderType) {
            return true;
        }
        if (this.active) {
            this.close();
        }
        return this.begin(renderType, irisEntityWrapped);
    }

    // --------------------------------------------------------------- replay

    /**
     * Draw {@code vbo} through the session pipeline with
     * {@code modelView = base × pose}.
     *
     * @return the model-view matrix used for the draw
     */
    public Matrix4f draw(VertexBuffer vbo, PoseStack.Pose pose) {
        // The base is copied first, then multiplied by the pose, giving base × pose. Reversing the
        // order would change the result.
        Matrix4f modelView = this.baseModelView.m_27658_();
        modelView.m_27644_(pose.m_85861_());
        this.drawWithModelView(vbo, modelView, pose.m_85864_());
        return modelView;
    }

    /**
     * Draw with an explicit model-view. On the vanilla path the model-view
     * is uploaded and, given a normal matrix, the light directions are
     * transformed by its inverse before the draw; otherwise the VBO draws
     * through the shader with the current projection.
     */
    public void drawWithModelView(VertexBuffer vbo, Matrix4f modelView, Matrix3f normalMatrix) {
        if (!this.extended && this.vanillaApplied) {
            ShaderInstance s = this.shader;
            if (s.f_173308_ != null) {
                s.f_173308_.m_5679_(modelView);
                s.f_173308_.m_85633_();
            }
            if (normalMatrix != null && this.origLight0 != null && this.origLight1 != null
                    && s.f_173313_ != null && s.f_173314_ != null) {
                Matrix3f invNormal = normalMatrix.m_8183_();
                invNormal.m_8155_();
                // The stored lights are copied on every draw, so transforms do not accumulate
                // across draws.
                Vector3f light0 = this.origLight0.m_122281_();
                light0.m_122249_(invNormal);
                light0.m_122278_();
                Vector3f light1 = this.origLight1.m_122281_();
                light1.m_122249_(invNormal);
                light1.m_122278_();
                s.f_173313_.m_142276_(light0);
                s.f_173313_.m_85633_();
                s.f_173314_.m_142276_(light1);
                s.f_173314_.m_85633_();
            }
            vbo.m_166887_();
        } else {
            // The projection is read from RenderSystem at draw time, not captured at begin.
            vbo.m_166867_(modelView, RenderSystem.m_157192_(), this.shader);
        }
    }

    // ---------------------------------------------------------------- close

    /** End the session. If the vanilla shader was applied, write the
     * original light directions back and clear the shader and buffer state;
     * then end the render type and clear Iris's entity state if it was set
     * up. No-op when inactive. */
    public void close() {
        if (!this.active) return;
        if (this.vanillaApplied && this.shader != null) {
            ShaderInstance s = this.shader;
            if (this.origLight0 != null && this.origLight1 != null) {
                // Lights are restored before the shader state is cleared.
                if (s.f_173313_ != null) s.f_173313_.m_142276_(this.origLight0);
                if (s.f_173314_ != null) s.f_173314_.m_142276_(this.origLight1);
            }
            s.m_173362_();
            if (this.format != null) this.format.m_86024_();
            VertexBuffer.m_85931_();
            VertexBuffer.m_166875_();
            this.vanillaApplied = false;
        }
        // The render type is ended after the shader and buffer state, and before the Iris entity
        // state is cleared.
        if (this.renderType != null) this.renderType.m_110188_();
        if (this.entityShardActive) {
            StaticVboIrisCompat.clearEntityRenderState();
            this.entityShardActive = false;
        }
        // All fields are reset so a later begin starts clean.
        this.active = false;
        this.renderType = null;
        this.shader = null;
        this.format = null;
        this.baseModelView = null;
        this.origLight0 = null;
        this.origLight1 = null;
    }

    // --------------------------------------------------------- static statics

    /**
     * Bind the RenderSystem textures to the shader's samplers, copy the
     * RenderSystem uniform values and the window size into the shader's
     * uniforms, and apply the shader.
     *
     * @param shader non-null
     */
    public static void prepareAndApplyVanillaShaderOnce(ShaderInstance shader) {
        BufferUploader.m_166835_();

        // All twelve sampler slots are set on every apply, using the id RenderSystem reports for
        // each index.
        for (int idx = 0; idx < SAMPLER_NAMES.length; ++idx) {
            int textureId = RenderSystem.m_157203_(idx);
            shader.m_173350_(SAMPLER_NAMES[idx], textureId);
        }
        if (shader.f_173309_ != null) shader.f_173309_.m_5679_(RenderSystem.m_157192_());
        if (shader.f_200956_ != null) shader.f_200956_.m_200759_(RenderSystem.m_200906_());
        if (shader.f_173312_ != null) shader.f_173312_.m_5941_(RenderSystem.m_157197_());
        if (shader.f_173315_ != null) shader.f_173315_.m_5985_(RenderSystem.m_157200_());
        if (shader.f_173316_ != null) shader.f_173316_.m_5985_(RenderSystem.m_157199_());
        if (shader.f_173317_ != null) shader.f_173317_.m_5941_(RenderSystem.m_157198_());
        if (shader.f_202432_ != null) shader.f_202432_.m_142617_(RenderSystem.m_202041_().m_202324_());
        if (shader.f_173310_ != null) shader.f_173310_.m_5679_(RenderSystem.m_157207_());
        if (shader.f_173319_ != null) shader.f_173319_.m_5985_(RenderSystem.m_157201_());
        if (shader.f_173311_ != null) {
            Window window = Minecraft.m_91087_().m_91268_();
            shader.f_173311_.m_7971_(window.m_85441_(), window.m_85442_());
        }
        shader.m_173363_();
    }

    /**
     * Read the first three floats of {@code buf}.
     */
    public static Vector3f readVec3(FloatBuffer buf) {
        // Absolute reads, so the buffer's position is not moved.
        return new Vector3f(buf.get(0), buf.get(1), buf.get(2));
    }

    /**
     * Whether Xaero's minimap is currently tracing model renders. When its
     * hook is present but the flag cannot be read, this answers true.
     */
    public static boolean isXaeroTracing() {
        // Without the hook, no reflection is attempted.
        if (!GpuEntityAudit.xaeroTraceHookPresent()) return false;
        if (!xaeroChecked) {
            // Set before trying, so a failed lookup is never retried.
            xaeroChecked = true;
            try {
                Class<?> tracer = Class.forName(
                        "xaero.hud.minimap.radar.icon.creator.render.trace.EntityRenderTracer",
                        false, StaticVboDrawSession.class.getClassLoader());
                xaeroTracingHandle = MethodHandles.publicLookup().findStaticGetter(
                        tracer, "TRACING_MODEL_RENDERS", boolean.class);
            } catch (Throwable e) {
                xaeroTracingHandle = null; // hook present but the field did not resolve: fail safe
            }
        }
        MethodHandle handle = xaeroTracingHandle;
        // Null means the lookup failed; answering true keeps VBO replay off.
        if (handle == null) return true;
        try {
            // invokeExact needs the exact boolean return type, hence the cast.
            return (boolean) handle.invokeExact();
        } catch (Throwable e) {
            return true;
        }
    }
}
