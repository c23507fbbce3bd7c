package dev.syrelin.vault_render_optimization.client.staticvbo;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * Reflection helpers for optional Iris/Oculus integration: the extended entity
 * vertex format, unextended buffer building, the shadow pass and the entity
 * render state. Every lookup degrades to a no-op when Iris/Oculus is absent.
 */
public final class StaticVboIrisCompat {

    /**
     * Set before any lookup runs, so a failed probe is never retried and every later call sees the
     * same cached result.
     */
    private static boolean initialized;

    /** Iris {@code IrisVertexFormats.ENTITY} or {@code null} when Iris is absent. */
    private static VertexFormat irisEntityFormat;
    /** Iris {@code BlockRenderingSettings} INSTANCE. */
    private static Object blockRenderingSettings;
    /** {@code BlockRenderingSettings.shouldUseExtendedVertexFormat()}. */
    private static Method shouldUseExtendedFormatMethod;
    /** {@code ExtendingBufferBuilder.iris$beginWithoutExtending(Mode, VertexFormat)}. */
    private static Method beginWithoutExtendingMethod;
    /** Iris {@code ShadowRenderingState.areShadowsCurrentlyBeingRendered()} or null. */
    private static Method areShadowsRenderingMethod;
    /** Iris entity {@link RenderStateShard} ({@code layer.EntityRenderStateShard#INSTANCE}) or null. */
    private static RenderStateShard entityRenderStateShard;
    /** {@code GbufferPrograms.entities} (private) or null. */
    private static Field gbufferEntitiesField;
    /** {@code GbufferPrograms.blockEntities} (private) or null. */
    private static Field gbufferBlockEntitiesField;
    /** {@code GbufferPrograms.outline} (private) or null. */
    private static Field gbufferOutlineField;

    private StaticVboIrisCompat() {
    }

    /** Extended entity format used by Iris, or {@code null} without Iris/Oculus. */
    public static VertexFormat extendedFormatOrNull() {
        init();
        return irisEntityFormat;
    }

    /** True while Iris renders the shadow pass. */
    public static boolean isShadowPass() {
        init();
        if (areShadowsRenderingMethod == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(areShadowsRenderingMethod.invoke(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /** True when Iris reports that extended vertex formats are active. */
    public static boolean isExtendedFormatActive() {
        init();
        if (blockRenderingSettings == null || shouldUseExtendedFormatMethod == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(shouldUseExtendedFormatMethod.invoke(blockRenderingSettings));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * True when this RenderType is one of Iris/Oculus's wrapper types
     * (its class lives in an {@code .iris.layer.} package).
     */
    public static boolean isIrisWrappedRenderType(RenderType type) {
        if (type == null) {
            return false;
        }
        return type.getClass().getName().contains(".iris.layer.");
    }

    /**
     * True when any of the three GbufferPrograms flags is set; all fields absent or unreadable
     * reads as false.
     */
    public static boolean isGbufferPhaseActive() {
        init();
        if (gbufferEntitiesField == null && gbufferBlockEntitiesField == null && gbufferOutlineField == null) {
            return false;
        }
        try {
            if (gbufferEntitiesField != null && gbufferEntitiesField.getBoolean(null)) {
                return true;
            }
            if (gbufferBlockEntitiesField != null && gbufferBlockEntitiesField.getBoolean(null)) {
                return true;
            }
            return gbufferOutlineField != null && gbufferOutlineField.getBoolean(null);
        } catch (IllegalAccessException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Applies the Iris entity render state. No-op without Iris or while a
     * gbuffer phase is already active.
     *
     * @return whether state was applied (so the caller must {@link #clearEntityRenderState}).
     */
    public static boolean setupEntityRenderState() {
        init();
        // Skipped while a gbuffer phase is already active, so the shard's state is not applied
        // twice on top of it.
        if (entityRenderStateShard != null && !isGbufferPhaseActive()) {
            entityRenderStateShard.m_110185_();
            return true;
        }
        return false;
    }

    /**
     * Safe to call when setup returned false only in that the shard may be null; callers should
     * pair it with a true result from setupEntityRenderState.
     */
    public static void clearEntityRenderState() {
        if (entityRenderStateShard != null) {
            entityRenderStateShard.m_110188_();
        }
    }

    /**
     * True when a VBO can be built for {@code targetFormat}: base entity formats
     * need the unextended begin path while extended formats are active; the Iris
     * entity format is only accepted while extended formats are active.
     */
    public static boolean canBuildVboForFormat(VertexFormat targetFormat) {
        if (targetFormat == null) {
            return false;
        }
        if (targetFormat == DefaultVertexFormat.f_85812_
                || targetFormat == DefaultVertexFormat.f_85817_) {
            // Without extended formats the plain begin already keeps the base layout; with them,
            // only the unextended begin path can.
            return !isExtendedFormatActive() || beginWithoutExtendingMethod != null;
        }
        init();
        // Compared with equals rather than identity, unlike the base formats above.
        return irisEntityFormat != null
                && targetFormat.equals(irisEntityFormat)
                && isExtendedFormatActive();
    }

    /**
     * True when the shader uses a non-base format or is an Iris
     * {@code ExtendedShader}.
     */
    public static boolean isExtendedShader(ShaderInstance shader, VertexFormat shaderFormat) {
        if (shaderFormat == DefaultVertexFormat.f_85812_
                || shaderFormat == DefaultVertexFormat.f_85817_) {
            // Base-format shaders count as extended only when their class name ends in
            // ExtendedShader; any other format always counts as extended.
            return shader.getClass().getName().endsWith("ExtendedShader");
        }
        return true;
    }

    /**
     * Begins a buffer for {@code format}. When extended formats are active,
     * base formats bypass {@code ExtendingBufferBuilder} so vertices stay in
     * the requested format.
     */
    public static void beginBufferForFormat(
            BufferBuilder builder, VertexFormat.Mode mode, VertexFormat format) {
        boolean base = format == DefaultVertexFormat.f_85812_
                || format == DefaultVertexFormat.f_85817_;
        // If extended formats are active but the unextended method is missing, this falls through
        // to the plain begin, which may extend the layout.
        if (base && isExtendedFormatActive() && beginWithoutExtendingMethod != null) {
            try {
                beginWithoutExtendingMethod.invoke(builder, mode, format);
                return;
            } catch (ReflectiveOperationException e) {
                // Failure here is rethrown rather than swallowed, since falling back would
                // silently produce vertices in the wrong format.
                throw new IllegalStateException(
                        "Failed to start unextended BufferBuilder under Oculus/Iris", e);
            }
        }
        // Any format other than the second base format begins as the first base format, so a
        // non-base target such as the Iris format is started through the normal begin path.
        VertexFormat startFormat =
                format == DefaultVertexFormat.f_85817_
                        ? DefaultVertexFormat.f_85817_
                        : DefaultVertexFormat.f_85812_;
        builder.m_166779_(mode, startFormat);
    }

    private static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        String[] packageRoots = new String[] {"net.coderbot.iris", "net.irisshaders.iris"};
        // Both package roots are probed in order; the first root whose core classes all resolve
        // wins and the loop returns.
        for (String root : packageRoots) {
            try {
                Class<?> formatsClass = Class.forName(root + ".vertices.IrisVertexFormats");
                Field entityField = formatsClass.getField("ENTITY");
                Object value = entityField.get(null);
                if (value instanceof VertexFormat format) {
                    irisEntityFormat = format;
                }

                Class<?> settingsClass =
                        Class.forName(root + ".block_rendering.BlockRenderingSettings");
                Field instanceField = settingsClass.getField("INSTANCE");
                blockRenderingSettings = instanceField.get(null);
                shouldUseExtendedFormatMethod = settingsClass.getMethod("shouldUseExtendedVertexFormat");

                Class<?> bufferBuilderClass =
                        Class.forName(root + ".vertices.ExtendingBufferBuilder");
                beginWithoutExtendingMethod =
                        bufferBuilderClass.getMethod(
                                "iris$beginWithoutExtending",
                                VertexFormat.Mode.class,
                                VertexFormat.class);
                // The shadow, shard and gbuffer lookups are optional: each failing one is nulled
                // on its own without discarding the core lookups.
                try {
                    Class<?> shadowStateClass =
                            Class.forName(root + ".shadows.ShadowRenderingState");
                    areShadowsRenderingMethod =
                            shadowStateClass.getMethod("areShadowsCurrentlyBeingRendered");
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    areShadowsRenderingMethod = null;
                }
                try {
                    Class<?> entityShardClass = Class.forName(root + ".layer.EntityRenderStateShard");
                    Field shardInstance = entityShardClass.getField("INSTANCE");
                    Object shardValue = shardInstance.get(null);
                    if (shardValue instanceof RenderStateShard shard) {
                        entityRenderStateShard = shard;
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    entityRenderStateShard = null;
                }
                try {
                    Class<?> gbuffer = Class.forName(root + ".layer.GbufferPrograms");
                    gbufferEntitiesField = gbuffer.getDeclaredField("entities");
                    gbufferEntitiesField.setAccessible(true);
                    gbufferBlockEntitiesField = gbuffer.getDeclaredField("blockEntities");
                    gbufferBlockEntitiesField.setAccessible(true);
                    gbufferOutlineField = gbuffer.getDeclaredField("outline");
                    gbufferOutlineField.setAccessible(true);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    gbufferEntitiesField = null;
                    gbufferBlockEntitiesField = null;
                    gbufferOutlineField = null;
                }
                // Reached only when the format, settings and unextended begin method all resolved
                // under this root.
                return;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // A partial match under one root is fully reset so the next root, or the no-Iris
                // state, starts clean.
                irisEntityFormat = null;
                blockRenderingSettings = null;
                shouldUseExtendedFormatMethod = null;
                beginWithoutExtendingMethod = null;
                areShadowsRenderingMethod = null;
                entityRenderStateShard = null;
                gbufferEntitiesField = null;
                gbufferBlockEntitiesField = null;
                gbufferOutlineField = null;
            }
        }
    }
}
