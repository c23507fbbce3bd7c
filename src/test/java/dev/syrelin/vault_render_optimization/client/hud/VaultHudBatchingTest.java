/*
 * Checks that a Vault HUD frame drawn through HudEntries.renderPlay is merged into one upload per
 * shader and lighting kind, and that every switch that disables batching gives back the
 * element-by-element draw sequence. Each upload is read from BufferUploader.DRAWS as a
 * "shader:vertexCount" string. hud() fills the static HudEntries lists, and clear empties them and
 * the recorded draws after each test. Other tests cover items that cannot be batched, ordering
 * across an atlas change, recovery after a flush that throws, and the single scratch buffer source
 * lent out outside a frame.
 */
package dev.syrelin.vault_render_optimization.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.syrelin.vault_render_optimization.compat.immediatelyfast.VroImmediatelyFast;
import dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.core.BatchableImmediate;
import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import host.Launcher;

import iskallia.vault.client.gui.helper.FontHelper;
import iskallia.vault.client.hud.HudEntries;
import iskallia.vault.client.render.hud.InventoryHudHelper;
import iskallia.vault.client.render.hud.modern.HudBarArt;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VaultHudBatchingTest {
    /** The HUD below drawn element by element: bar art, each item with its label and uses bar, each line, shards. */
    private static final List<String> UNBATCHED = List.of("position_color_tex:4", "position_color_tex:4",
            "position_color_tex:4", "rendertype_solid:4", "rendertype_translucent:4", "rendertype_text:8",
            "position_color:4", "position_color:4", "rendertype_translucent:4", "rendertype_solid:4",
            "rendertype_text:100", "rendertype_text:140", "position_color:4");

    @BeforeAll
    static void start() throws Exception {
        Launcher.start();
    }

    @AfterEach
    void clear() {
        HudEntries.GEAR.clear();
        HudEntries.LINES.clear();
        BufferUploader.DRAWS.clear();
    }

    /** Two block-lit and two flat items, one of them worn (a uses bar and its uses as label), and two lines. */
    private static void hud() {
        ItemRenderer items = Minecraft.m_91087_().m_91291_();
        ItemStack stone = new ItemStack("stone");
        ItemStack sword = new ItemStack("sword", 100);
        ItemStack dirt = new ItemStack("dirt");
        // Damage 10 out of 100 makes the sword worn, which adds a uses bar and a uses label to its
        // slot.
        sword.setDamageValue(10);
        // Stone and dirt are registered with a supplier returning true, which makes them the two
        // block-lit items; the sword and apple stay flat.
        items.models.put(stone, () -> true);
        items.models.put(dirt, () -> true);
        HudEntries.GEAR.addAll(List.of(stone, sword, new ItemStack("apple"), dirt));
        HudEntries.LINES.addAll(List.of(new TextComponent("Hello"), new TextComponent("Vault 12")));
    }

    private static List<String> draws() {
        return BufferUploader.DRAWS.stream().map(draw -> draw.shader() + ":" + draw.vertices().size()).toList();
    }

    /**
     * The draw list is cleared first so that each call returns only the uploads of its own frame.
     */
    private static List<String> frame() {
        BufferUploader.DRAWS.clear();
        HudEntries.renderPlay(new PoseStack(), 0.0F, 427, 240, true);
        return draws();
    }

    @Test
    void batchesAHudFrameIntoOneDrawPerKind() {
        hud();
        // Each batched entry is the sum of its unbatched pieces: 12 is the three 4-vertex bar-art
        // quads, translucent 8 and solid 8 are two 4-vertex items each, position_color 8 is the
        // two uses-bar quads, and text 240 is the lines' 100 plus 140. The final 4-vertex
        // position_color draw stays separate, as it does when unbatched.
        assertEquals(List.of("position_color_tex:12", "rendertype_translucent:8", "rendertype_solid:8",
                "rendertype_text:8", "position_color:8", "rendertype_text:240", "position_color:4"), frame());
        // The translucent batch carries the flat items and the solid batch carries the block-lit
        // ones, so lighting is set per batch rather than per item.
        assertEquals("flat", BufferUploader.DRAWS.get(1).lighting());
        assertEquals("3d", BufferUploader.DRAWS.get(2).lighting());
        ClientOptimizationConfig.vaultHudBatching = false;
        try {
            assertEquals(UNBATCHED, frame());
        } finally {
            ClientOptimizationConfig.vaultHudBatching = true;
        }
    }

    @Test
    void theMasterSwitchThePortsSwitchAndOtherThreadsDrawUnbatched() {
        hud();
        // Changing the spec value alone is not enough: apply() copies it into the config fields,
        // and apply() runs again in finally to restore them.
        ForgeConfigSpec.BooleanValue master =
                (ForgeConfigSpec.BooleanValue) ClientOptimizationConfig.SPEC.getValues().get("general.optimizations_enabled");
        master.set(false);
        ClientOptimizationConfig.apply();
        try {
            assertEquals(UNBATCHED, frame());
        } finally {
            master.set(true);
            ClientOptimizationConfig.apply();
        }
        VroImmediatelyFast.config.hud_batching = false;
        try {
            assertEquals(UNBATCHED, frame());
        } finally {
            VroImmediatelyFast.config.hud_batching = true;
        }
        Thread renderThread = RenderSystem.renderThread;
        // A new, unstarted Thread as the render thread makes the test thread count as off the
        // render thread, so the frame must fall back to unbatched drawing.
        RenderSystem.renderThread = new Thread();
        try {
            assertEquals(UNBATCHED, frame());
        } finally {
            RenderSystem.renderThread = renderThread;
        }
    }

    @Test
    void unbatchableItemsDrawAtOnceAndAnAtlasChangeKeepsTheOrder() {
        PoseStack pose = new PoseStack();
        ResourceLocation other = new ResourceLocation("the_vault", "hud/other");
        VaultHudBatchingHelper.beginFrame();
        try {
            // Both item calls upload at once even though a frame is open, so two draws exist
            // before any flush.
            InventoryHudHelper.renderScaledGuiItem(pose, new ItemStack("apple"), 0, 0, false, 1.0F, null, true, 0.5F);
            InventoryHudHelper.renderScaledGuiItem(pose, new ItemStack("apple"), 0, 0, false, 0.5F, null, false, 1.0F);
            assertEquals(2, BufferUploader.DRAWS.size());
            HudBarArt.blit(pose, 0.0F, 0.0F, 8, 8, 0, 0, 1.0F);
            // A quad on another atlas flushes the pending default-atlas quad, and the following
            // default-atlas quad flushes it in turn. That gives four draws, and endFrame adds the
            // fifth, so order is kept: index 3 has the other texture and indices 2 and 4 share
            // one.
            VaultHudBatchingHelper.addBarArtQuad(other, pose.m_85850_().m_85861_(), 0.0F, 0.0F, 8, 8, 0, 0, 1.0F);
            HudBarArt.blit(pose, 0.0F, 0.0F, 8, 8, 0, 0, 1.0F);
            assertEquals(4, BufferUploader.DRAWS.size());
        } finally {
            VaultHudBatchingHelper.endFrame();
        }
        assertEquals(5, BufferUploader.DRAWS.size());
        assertEquals(other, BufferUploader.DRAWS.get(3).texture());
        assertEquals(BufferUploader.DRAWS.get(2).texture(), BufferUploader.DRAWS.get(4).texture());
    }

    @Test
    void aFlushThatThrowsLeavesNothingForTheNextFrame() {
        // A RenderType whose setup throws makes the flush at endFrame fail on the text batch.
        RenderType broken = new RenderType("broken", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, () -> {
            throw new IllegalStateException("broken");
        }, () -> {
        });
        VaultHudBatchingHelper.beginFrame();
        VaultHudBatchingHelper.textBatch().m_6299_(broken).vertex(0.0D, 0.0D, 0.0D).m_5752_();
        FontHelper.drawStringWithBorder(new PoseStack(), new TextComponent("a"), 0.0F, 0.0F, -1, 0);
        // Even though endFrame throws, the frame is left inactive. The next frame's only draw is
        // the 20 vertices of "b", so neither the broken vertex nor the text "a" carried over.
        assertThrows(IllegalStateException.class, VaultHudBatchingHelper::endFrame);
        assertFalse(VaultHudBatchingHelper.isActive());
        VaultHudBatchingHelper.beginFrame();
        FontHelper.drawStringWithBorder(new PoseStack(), new TextComponent("b"), 0.0F, 0.0F, -1, 0);
        VaultHudBatchingHelper.endFrame();
        assertEquals(List.of("rendertype_text:20"), draws());
    }

    @Test
    void outsideAFrameTextBorrowsTheScratchImmediateOnce() {
        // Outside a frame each bordered string uploads at once, at 20 vertices per character: 40
        // for "ab" and 20 for "c".
        FontHelper.drawStringWithBorder(new PoseStack(), new TextComponent("ab"), 0.0F, 0.0F, -1, 0);
        FontHelper.drawStringWithBorder(new PoseStack(), new TextComponent("c"), 0.0F, 0.0F, -1, 0);
        assertEquals(List.of("rendertype_text:40", "rendertype_text:20"), draws());
        BufferBuilder fallback = new BufferBuilder(256);
        // Only one caller can hold the BatchableImmediate scratch at a time. A second acquire
        // while it is held gets a different source built on the fallback, and once both are
        // finished the same scratch is handed out again.
        MultiBufferSource.BufferSource held = VaultHudBatchingHelper.acquireScratchImmediate(fallback);
        MultiBufferSource.BufferSource second = VaultHudBatchingHelper.acquireScratchImmediate(fallback);
        assertTrue(held instanceof BatchableImmediate);
        assertFalse(second instanceof BatchableImmediate);
        VaultHudBatchingHelper.finishScratchImmediate(second);
        VaultHudBatchingHelper.finishScratchImmediate(held);
        assertSame(held, VaultHudBatchingHelper.acquireScratchImmediate(fallback));
        VaultHudBatchingHelper.finishScratchImmediate(held);
    }
}
