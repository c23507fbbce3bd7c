/*
 * Checks angle-based occlusion in the chunk graph walk. While RenderSectionManager.update runs,
 * entering a section from a face masks the opposite face when that pass-through lies across the
 * view axis, and the mask applies only during the walk. The frustum callback passed to update runs
 * inside the walk, so culling states sampled there show the masking. Samples taken after update
 * returns show it gone. Further tests cover the switches that disable masking, the mixin plugin's
 * choice of ChunkGraphInfo overload by scanning bytecode, and computeAngleMask for chosen camera
 * offsets.
 */
package dev.syrelin.vault_render_optimization.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.VroMixinPlugin;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import java.util.function.BooleanSupplier;

import me.jellysquid.mods.sodium.client.gl.device.CommandList;
import me.jellysquid.mods.sodium.client.render.chunk.RenderSectionManager;
import me.jellysquid.mods.sodium.client.render.chunk.graph.ChunkGraphInfo;

import net.coderbot.iris.pipeline.ShadowRenderer;
import net.minecraft.client.Camera;
import net.minecraft.core.Direction;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class AngleSectionOcclusionTest {
    private static final String INFO = "me/jellysquid/mods/sodium/client/render/chunk/graph/ChunkGraphInfo";

    @BeforeAll
    static void start() throws Exception {
        host.Launcher.start();
    }

    /**
     * Walks the graph with the camera 100 blocks east of section (0,0,0) and, while the walk runs (the frustum is
     * asked), lets traversals enter that section by DOWN, NORTH and WEST; then once more after the pass. Returns the
     * culled faces of each entry.
     */
    private static short[] cullingDuringAndAfterWalk(boolean spectator) {
        // The section at the origin has its centre at (8, 8, 8), and the camera at x = 108 sits
        // 100 blocks east of it, making the x axis dominant.
        RenderSectionManager manager = new RenderSectionManager(new CommandList());
        manager.onChunkAdded(0, 0);
        manager.onChunkAdded(6, 0);
        ChunkGraphInfo info = manager.getRenderSection(0, 0, 0).getGraphInfo();
        Direction[] entries = {Direction.DOWN, Direction.NORTH, Direction.WEST};
        short[] result = new short[6];
        Camera camera = new Camera();
        camera.setPosition(108.0D, 8.0D, 8.0D);
        manager.update(camera, (x1, y1, z1, x2, y2, z2) -> {
            for (int i = 0; i < 3; i++) {
                info.updateCullingState(entries[i], (short) 0);
                result[i] = info.getCullingState();
            }
            return true;
        }, 0, spectator);
        for (int i = 0; i < 3; i++) {
            info.updateCullingState(entries[i], (short) 0);
            result[3 + i] = info.getCullingState();
        }
        return result;
    }

    @Test
    void walkMasksPassThroughsAcrossTheViewOnlyDuringThePass() {
        short[] culled = cullingDuringAndAfterWalk(false);
        // With x dominant, entering from DOWN masks UP and entering from NORTH masks SOUTH.
        // Entering from WEST masks nothing, because that pair lies along the view axis.
        assertEquals(1 << Direction.UP.ordinal(), culled[0]);
        assertEquals(1 << Direction.SOUTH.ordinal(), culled[1]);
        assertEquals(0, culled[2]);
        // After the walk the same entries cull nothing, so the mask is not left behind in the
        // graph info.
        assertEquals(0, culled[3] | culled[4] | culled[5]);
    }

    @Test
    void spectatorOptionMasterSwitchAndShadowPassMaskNothing() {
        // In spectator mode, and with each of the three disabling switches, the DOWN entry culls
        // nothing.
        assertEquals(0, cullingDuringAndAfterWalk(true)[0]);
        assertEquals(0, without(() -> { ClientOptimizationConfig.angleSectionOcclusion = false; return true; }));
        assertEquals(0, without(() -> { setMaster(false); return true; }));
        // The assignment expression itself returns true, which lets it serve as the
        // BooleanSupplier.
        assertEquals(0, without(() -> ShadowRenderer.ACTIVE = true));
    }

    /**
     * Applies one change, samples the DOWN entry during a walk, and then restores all three
     * switches in finally whatever the change was.
     */
    private static short without(BooleanSupplier change) {
        try {
            change.getAsBoolean();
            return cullingDuringAndAfterWalk(false)[0];
        } finally {
            ClientOptimizationConfig.angleSectionOcclusion = true;
            setMaster(true);
            ShadowRenderer.ACTIVE = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static void setMaster(boolean on) {
        ((ForgeConfigSpec.ConfigValue<Boolean>) ClientOptimizationConfig.SPEC.getValues()
                .get("general.optimizations_enabled")).set(on);
        ClientOptimizationConfig.apply();
    }

    @Test
    void pluginPicksTheOverloadThatReadsVisibilityData() {
        VroMixinPlugin plugin = new VroMixinPlugin();
        String pkg = "dev.syrelin.vault_render_optimization.mixin.chunk.";
        // For this ChunkGraphInfo the plugin applies the Direction-overload mixin and skips the
        // ordinal one.
        assertTrue(plugin.shouldApplyMixin(INFO, pkg + "EmbeddiumChunkGraphInfoMixin"));
        assertTrue(!plugin.shouldApplyMixin(INFO, pkg + "EmbeddiumChunkGraphInfoOrdinalMixin"));

        // detect picks the overload whose updateCullingState reads visibilityData with GETFIELD.
        // When both overloads read it, ORDINAL wins. An overload with another descriptor, such as
        // (IIS)V, does not count, and bytes that are not a class give NONE without throwing.
        assertEquals(ChunkGraphVisibilityTarget.Target.DIRECTION, ChunkGraphVisibilityTarget.detect(
                info("(Lnet/minecraft/core/Direction;S)V", Opcodes.GETFIELD, "(IS)V", Opcodes.PUTFIELD)));
        assertEquals(ChunkGraphVisibilityTarget.Target.ORDINAL, ChunkGraphVisibilityTarget.detect(
                info("(IS)V", Opcodes.GETFIELD, "(Lnet/minecraft/core/Direction;S)V", Opcodes.GETFIELD)));
        assertEquals(ChunkGraphVisibilityTarget.Target.NONE, ChunkGraphVisibilityTarget.detect(
                info("(Lnet/minecraft/core/Direction;S)V", Opcodes.PUTFIELD, "(IIS)V", Opcodes.GETFIELD)));
        assertEquals(ChunkGraphVisibilityTarget.Target.NONE, ChunkGraphVisibilityTarget.detect(new byte[] {1, 2}));
    }

    /** A ChunkGraphInfo whose two updateCullingState overloads touch visibilityData with the given opcodes. */
    private static byte[] info(String desc1, int op1, String desc2, int op2) {
        // COMPUTE_MAXS makes the writer compute stack and local sizes, so the zeros given to
        // visitMaxs are ignored.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, INFO, null, "java/lang/Object", null);
        cw.visitField(Opcodes.ACC_PRIVATE, "visibilityData", "J", null, null).visitEnd();
        for (int i = 0; i < 2; i++) {
            int op = i == 0 ? op1 : op2;
            MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "updateCullingState", i == 0 ? desc1 : desc2, null, null);
            mv.visitCode();
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            // A store needs a long on the stack, so LCONST_0 is pushed first. A read leaves a long
            // behind, which POP2 removes because a long takes two stack slots.
            if (op == Opcodes.PUTFIELD) {
                mv.visitInsn(Opcodes.LCONST_0);
            }
            mv.visitFieldInsn(op, INFO, "visibilityData", "J");
            mv.visitInsn(op == Opcodes.PUTFIELD ? Opcodes.RETURN : Opcodes.POP2);
            if (op != Opcodes.PUTFIELD) {
                mv.visitInsn(Opcodes.RETURN);
            }
            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }
        cw.visitEnd();
        return cw.toByteArray();
    }

    @Test
    void angleMaskKeepsPairsOnlyAlongTheDominantAxesWithTiesOpen() {
        long all = -1L;
        // A camera at the section centre, or with the largest offsets tied between axes (20 and
        // 20), keeps every pass-through open.
        assertEquals(all, AngleSectionOcclusion.computeAngleMask(8, 8, 8, 0, 0, 0));
        assertEquals(all, AngleSectionOcclusion.computeAngleMask(20, 20, -4, 0, 0, 0));
        // y dominant (100) masks the north-south and west-east pairs, z dominant (-92) masks the
        // up-down and west-east pairs, and x tied with z (58 and 58) masks only up-down.
        assertEquals(~(AngleSectionOcclusion.NORTH_SOUTH_OCCLUDED | AngleSectionOcclusion.WEST_EAST_OCCLUDED),
                AngleSectionOcclusion.computeAngleMask(8, 100, 8, 0, 0, 0));
        assertEquals(~(AngleSectionOcclusion.UP_DOWN_OCCLUDED | AngleSectionOcclusion.WEST_EAST_OCCLUDED),
                AngleSectionOcclusion.computeAngleMask(8, 8, -92, 0, 0, 0));
        assertEquals(~AngleSectionOcclusion.UP_DOWN_OCCLUDED, AngleSectionOcclusion.computeAngleMask(58, 8, 58, 0, 0, 0));
        assertEquals(0x102L, AngleSectionOcclusion.UP_DOWN_OCCLUDED);
        // With zero for its other three arguments, maskVisibility returns the visibility value
        // unchanged.
        assertEquals(12345L, AngleSectionOcclusion.maskVisibility(12345L, 0, 0, 0));
    }
}
