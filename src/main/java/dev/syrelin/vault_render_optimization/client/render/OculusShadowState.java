package dev.syrelin.vault_render_optimization.client.render;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;

/**
 * Reports whether the Oculus shadow pass is active by reading {@code ShadowRenderer.ACTIVE}
 * reflectively. Without Oculus, or when the field cannot be resolved or read, it reports
 * {@code false}.
 */
public final class OculusShadowState {

    /**
     * Volatile so the unsynchronised first check sees a handle published before the flag was set.
     */
    private static volatile boolean initialized;
    private static MethodHandle shadowActiveGetter;

    private OculusShadowState() {
    }

    public static boolean isShadowPass() {
        MethodHandle getter = resolveGetter();

        if (getter == null) {
            return false;
        }

        try {
            // invokeExact requires the cast to match the getter's boolean return type exactly.
            return (boolean) getter.invokeExact();
        } catch (Throwable failure) {
            // After a failed read the handle is dropped, so every later call reports false without
            // retrying.
            shadowActiveGetter = null;
            return false;
        }
    }

    private static MethodHandle resolveGetter() {
        if (initialized) {
            return shadowActiveGetter;
        }

        synchronized (OculusShadowState.class) {
            if (initialized) {
                return shadowActiveGetter;
            }

            // The mod list can be null outside the normal loading path, which is treated as Oculus
            // absent.
            LoadingModList modList = FMLLoader.getLoadingModList();

            // Only look up the shadow renderer when Oculus is loaded.
            if (modList != null && modList.getModFileById("oculus") != null) {
                try {
                    Class<?> shadowRenderer = Class.forName(
                            "net.coderbot.iris.pipeline.ShadowRenderer",
                            false,
                            OculusShadowState.class.getClassLoader());

                    shadowActiveGetter = MethodHandles.lookup()
                            .findStaticGetter(shadowRenderer, "ACTIVE", boolean.class);
                } catch (Throwable ignored) {
                    shadowActiveGetter = null;
                }
            }

            // Set even when lookup failed, so resolution is attempted once only.
            initialized = true;

            return shadowActiveGetter;
        }
    }
}
