/*
 * Keeps a manager-wide counter of terrain changes and exposes two private RenderSectionManager
 * fields through VroRenderSectionManagerAccess. Hooks on chunk add and remove, rebuild scheduling,
 * chunk render updates and destroy each increment one int counter at HEAD; performPendingUploads
 * increments it only when it returns true. A reader can only learn from the counter that it
 * differs from a value it saved earlier, not how many changes happened.
 */
package dev.syrelin.vault_render_optimization.mixin.chunk.terrain;

import dev.syrelin.vault_render_optimization.client.chunk.terrain.VroRenderSectionManagerAccess;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.data.ChunkRenderData;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Maintains a RenderSectionManager-scope terrain mutation generation plus
 * access to the manager's {@code needsUpdate} flag and visible block entity
 * list (see {@link VroRenderSectionManagerAccess}).
 * <p>
 * The generation is bumped when chunks are added or removed, rebuilds are
 * scheduled, chunk render data is updated, pending uploads were performed,
 * and when the manager is destroyed.
 */
@Pseudo
@Mixin(value = RenderSectionManager.class, remap = false)
public abstract class EmbeddiumRenderSectionManagerTerrainGenMixin implements VroRenderSectionManagerAccess {

    /**
     * Not final in the shadow, which lets vro$clearNeedsUpdate write the manager's own flag.
     */
    @Shadow
    private boolean needsUpdate;

    @Shadow
    private ObjectList<BlockEntity> visibleBlockEntities;

    /**
     * Starts at 1 and is only ever incremented; after 2^31 - 1 bumps it wraps to a negative value,
     * which still differs from the previous one, so inequality checks keep working.
     */
    @Unique
    private int vro$terrainMutationGen = 1;

    @Inject(method = "onChunkAdded", at = @At("HEAD"), require = 1)
    private void vro$onChunkAdded(int x, int z, CallbackInfo ci) {
        this.vro$terrainMutationGen++;
    }

    @Inject(method = "onChunkRemoved", at = @At("HEAD"), require = 1)
    private void vro$onChunkRemoved(int x, int z, CallbackInfo ci) {
        this.vro$terrainMutationGen++;
    }

    @Inject(method = "scheduleRebuild", at = @At("HEAD"), require = 1)
    private void vro$onScheduleRebuild(int x, int y, int z, boolean important, CallbackInfo ci) {
        // Bumped for every call, whatever x, y, z or the important flag are, so repeated requests
        // for the same section each count.
        this.vro$terrainMutationGen++;
    }

    @Inject(method = "onChunkRenderUpdates", at = @At("HEAD"), require = 1)
    private void vro$onChunkRenderUpdates(
            int x, int y, int z, ChunkRenderData data, CallbackInfo ci
    ) {
        this.vro$terrainMutationGen++;
    }

    @Inject(method = "performPendingUploads", at = @At("RETURN"), require = 1)
    private void vro$onPerformPendingUploads(CallbackInfoReturnable<Boolean> cir) {
        // Boolean.TRUE.equals avoids unboxing: a true return bumps the counter, while false or
        // null leave it unchanged.
        if (Boolean.TRUE.equals(cir.getReturnValue())) {
            this.vro$terrainMutationGen++;
        }
    }

    @Inject(method = "destroy", at = @At("HEAD"), require = 1)
    private void vro$onDestroy(CallbackInfo ci) {
        this.vro$terrainMutationGen++;
    }

    @Override
    public int vro$getTerrainMutationGeneration() {
        return this.vro$terrainMutationGen;
    }

    @Override
    public void vro$clearNeedsUpdate() {
        // Writes the shadowed field directly, without checking its current value.
        this.needsUpdate = false;
    }

    @Override
    public List<BlockEntity> vro$getVisibleBlockEntities() {
        // Returns the manager's own list object rather than a copy, so changes the manager makes
        // to it are visible to the caller and the reverse.
        return this.visibleBlockEntities;
    }
}
