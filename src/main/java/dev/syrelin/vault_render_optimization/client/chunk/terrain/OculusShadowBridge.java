/*
 * Guards calls into the Oculus shadow pipeline so the rest of the renderer can use them whether or
 * not Oculus is present. Whether the mod is loaded is checked once, and each public method returns
 * early unless it is loaded and no earlier call has thrown. Any Throwable from the nested holder
 * sets the shared broken flag, after which areShadowsRendering returns false and publishing does
 * nothing for the rest of the run.
 */
package dev.syrelin.vault_render_optimization.client.chunk.terrain;

import java.util.List;

import net.coderbot.iris.pipeline.ShadowRenderer;
import net.coderbot.iris.shadows.ShadowRenderingState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;

public final class OculusShadowBridge {

    /**
     * Evaluated once when the class initializes; a later change to the mod list is not seen.
     */
    private static final boolean OCULUS = isLoaded();

    // Set once any call into Oculus fails; the bridge then stays disabled.
    private static volatile boolean broken;

    private OculusShadowBridge() {
    }

    private static boolean isLoaded() {
        try {
            var modList = ModList.get();
            // A null mod list, or any exception while asking it, counts as not loaded.
            return modList != null && modList.isLoaded("oculus");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isAvailable() {
        return OCULUS && !broken;
    }

    public static boolean areShadowsRendering() {
        if (!OCULUS || broken) {
            return false;
        }
        try {
            return Holder.areShadowsRendering();
        } catch (Throwable throwable) {
            broken = true;
            return false;
        }
    }

    public static void publishVisibleBlockEntities(List<BlockEntity> blockEntities) {
        if (!OCULUS || broken || blockEntities == null) {
            return;
        }
        try {
            Holder.publishVisibleBlockEntities(blockEntities);
        } catch (Throwable throwable) {
            broken = true;
        }
    }

    // Keeps Oculus classes out of the outer class so they only load when Oculus is present.
    private static final class Holder {

        static boolean areShadowsRendering() {
            return ShadowRenderingState.areShadowsCurrentlyBeingRendered();
        }

        static void publishVisibleBlockEntities(List<BlockEntity> blockEntities) {
            // Stores the caller's list by reference, so later changes to that list are visible to
            // the shadow renderer.
            ShadowRenderer.visibleBlockEntities = blockEntities;
        }
    }
}
