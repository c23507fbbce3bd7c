package dev.syrelin.vault_render_optimization.client.staticvbo;

import dev.syrelin.vault_render_optimization.client.staticvbo.geckolib.StaticGeckoLibVboRenderer;

import net.minecraftforge.fml.ModList;

/**
 * Coordinates static-VBO resource lifecycle across separate armor and GeckoLib
 * modules. GeckoLib classes are touched only after optional-mod detection.
 */
public final class StaticVboRegistry {

    private StaticVboRegistry() {
    }

    /**
     * The armor renderer is always reloaded; GeckoLib is reached only after the mod check so its
     * classes never load without it.
     */
    public static void onResourceManagerReload() {
        StaticArmorVboRenderer.onResourceManagerReload();
        if (isGeckoLibLoaded()) {
            GeckoLibBridge.onResourceManagerReload();
        }
    }

    /** Frees level-scoped caches and GPU buffers when leaving a world. */
    public static void onLevelUnload() {
        // Reuses the config-disabled path, which frees all cached buffers.
        StaticArmorVboRenderer.onConfigDisabled();
        if (isGeckoLibLoaded()) {
            GeckoLibBridge.onConfigDisabled();
        }
    }

    /** Releases GeckoLib buffers without touching the armor renderer. */
    public static void onGeckoLibConfigDisabled() {
        if (isGeckoLibLoaded()) {
            GeckoLibBridge.onConfigDisabled();
        }
    }

    public static boolean isGeckoLibAvailable() {
        return isGeckoLibLoaded() && GeckoLibBridge.isAvailable();
    }

    /**
     * Only the armor renderer's baking state is reported; GeckoLib baking is not included.
     */
    public static boolean isAnyBaking() {
        return StaticArmorVboRenderer.isBaking();
    }

    /**
     * Checked on every call rather than cached. A missing or failing mod list counts as not
     * loaded.
     */
    private static boolean isGeckoLibLoaded() {
        try {
            ModList list = ModList.get();
            return list != null && list.isLoaded("geckolib3");
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Indirection keeps GeckoLib renderer types out of the verifier's class
     * graph unless the optional dependency has already been detected.
     */
    private static final class GeckoLibBridge {

        static void onResourceManagerReload() {
            StaticGeckoLibVboRenderer.onResourceManagerReload();
        }

        static void onConfigDisabled() {
            StaticGeckoLibVboRenderer.onConfigDisabled();
        }

        static boolean isAvailable() {
            return StaticGeckoLibVboRenderer.isAvailable();
        }
    }
}
