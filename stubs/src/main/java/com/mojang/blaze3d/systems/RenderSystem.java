// Stand-in for Minecraft's render system: the render thread, queued render calls and the render state set by callers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Matrix4f;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    /** The render thread: the JVM's main thread (else the thread that loaded this class), unless a caller sets another. */
    public static volatile Thread renderThread = Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> thread.getId() == 1L).findFirst().orElse(Thread.currentThread());
    private static final Queue<Runnable> RECORDED_CALLS = new ConcurrentLinkedQueue<>();

    public static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    public static Supplier<ShaderInstance> shader;
    public static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    /** The item lighting last set up through Lighting: "3d" or "flat". */
    public static String lighting = "3d";
    public static float shaderFogEnd = 1.0F;
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();

    static {
        MODEL_VIEW_MATRIX.setIdentity();
    }

    public static boolean m_69586_() {
        return Thread.currentThread() == renderThread;
    }

    public static void m_187554_() {
        if (!m_69586_()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    /** Runs the call now on the render thread, otherwise queues it for the render thread. */
    public static void m_69879_(Runnable call) {
        if (m_69586_()) {
            call.run();
        } else {
            RECORDED_CALLS.add(call);
        }
    }

    /** Runs the queued render calls; the render thread does this once per frame. */
    public static void replayQueue() {
        for (Runnable call; (call = RECORDED_CALLS.poll()) != null; ) {
            call.run();
        }
    }

    public static void m_69478_() {
    }

    public static void m_69461_() {
    }

    public static void m_69453_() {
        // The default blend function is the only one this stand-in knows.
    }

    public static void m_69482_() {
    }

    public static void m_69465_() {
    }

    public static void m_69493_() {
    }

    public static void m_69472_() {
    }

    public static void m_157429_(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void m_157427_(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void m_157456_(int unit, ResourceLocation location) {
        shaderTextures[unit] = location;
    }

    public static float m_157199_() {
        return shaderFogEnd;
    }

    public static PoseStack m_157191_() {
        return MODEL_VIEW_STACK;
    }

    public static Matrix4f m_157190_() {
        return MODEL_VIEW_MATRIX;
    }

    /** Takes the top of the model-view stack as the model-view matrix. */
    public static void m_157182_() {
        MODEL_VIEW_MATRIX.m_162210_(MODEL_VIEW_STACK.m_85850_().m_85861_());
    }
}
