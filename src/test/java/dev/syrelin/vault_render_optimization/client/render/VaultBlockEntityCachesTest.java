/*
 * Checks that vault block entity renderers reuse results while vaultBlockEntityCaches is on, and
 * build new ones when it is off. The god altar title read from taskPool NBT is held for 20 level
 * ticks. The vault altar reuses its translation, and also its label unless progress is shown. The
 * chest renderer keeps its last combiner. Counters on the renderers show how many reads or
 * translations ran.
 */
package dev.syrelin.vault_render_optimization.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import iskallia.vault.block.base.GodAltarTileEntity;
import iskallia.vault.block.entity.VaultAltarTileEntity;
import iskallia.vault.block.render.GodAltarRenderer;
import iskallia.vault.block.render.VaultAltarRenderer;
import iskallia.vault.block.render.VaultChestRenderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;

import org.junit.jupiter.api.Test;

class VaultBlockEntityCachesTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Renders the altar once into a buffer source over a 256-byte BufferBuilder and calls
     * m_109911_ on it. It then returns the label the renderer kept, so callers can compare label
     * identity across renders.
     */
    private static TextComponent label(VaultAltarRenderer renderer, VaultAltarTileEntity altar) {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(256));
        renderer.render(altar, 0.0F, new PoseStack(), buffers, 0, 0);
        buffers.m_109911_();
        return renderer.lastLabel;
    }

    @Test
    void altarAndChestRenderersReuseTheirResults() {
        ClientLevel level = new ClientLevel();
        GodAltarTileEntity altar = new GodAltarTileEntity(POS, null);
        altar.setLevel(level);
        CompoundTag renderer = new CompoundTag();
        renderer.putString("title", "Slay");
        altar.taskPool = new CompoundTag();
        altar.taskPool.put("renderer", renderer);
        GodAltarRenderer god = new GodAltarRenderer();
        assertEquals("Slay", god.extractTitleFromNBT(altar));
        renderer.putString("title", "Mine");
        for (int i = 0; i < 19; i++) {
            level.tick();
        }
        // After 19 ticks the cached title is still served even though the NBT now says Mine; the
        // twentieth tick lets the next read see the change.
        assertEquals("Slay", god.extractTitleFromNBT(altar));
        level.tick();
        assertEquals("Mine", god.extractTitleFromNBT(altar));
        // An altar with no taskPool and no level falls back to Unknown Task.
        assertEquals("Unknown Task", god.extractTitleFromNBT(new GodAltarTileEntity(POS, null)));

        VaultAltarRenderer vault = new VaultAltarRenderer();
        assertSame(vault.getTranslation(2), vault.getTranslation(2));
        // Two cached lookups return one object and leave translationsMade at 0.
        assertEquals(0, vault.translationsMade);
        VaultAltarTileEntity vaultAltar = new VaultAltarTileEntity(POS, null);
        TextComponent complete = label(vault, vaultAltar);
        assertSame(complete, label(vault, vaultAltar));
        vaultAltar.required = 3;
        TextComponent progress = label(vault, vaultAltar);
        assertEquals("0 / 3", progress.getString());
        // With a requirement of 3 the label shows progress 0 / 3 and is built anew on each render,
        // unlike the label before required was set.
        assertNotSame(progress, label(vault, vaultAltar));

        VaultChestRenderer chest = new VaultChestRenderer();
        chest.customRender(null, 0.0F, null, null, 0, 0);
        Object combiner = chest.lastCombiner;
        chest.customRender(null, 0.0F, null, null, 0, 0);
        // Null arguments are enough here; the combiner kept from the first call is reused by the
        // second.
        assertSame(combiner, chest.lastCombiner);
    }

    @Test
    void withTheCachesOffEveryCallMakesItsOwn() {
        ClientOptimizationConfig.vaultBlockEntityCaches = false;
        try {
            GodAltarRenderer god = new GodAltarRenderer();
            GodAltarTileEntity altar = new GodAltarTileEntity(POS, null);
            assertEquals("Unknown Task", god.extractTitleFromNBT(altar));
            god.extractTitleFromNBT(altar);
            // With caching off each call reads the NBT, so two calls count 2.
            assertEquals(2, god.titleReads);
            VaultAltarRenderer vault = new VaultAltarRenderer();
            assertNotSame(vault.getTranslation(2), vault.getTranslation(2));
            VaultAltarTileEntity vaultAltar = new VaultAltarTileEntity(POS, null);
            assertNotSame(label(vault, vaultAltar), label(vault, vaultAltar));
            VaultChestRenderer chest = new VaultChestRenderer();
            chest.customRender(null, 0.0F, null, null, 0, 0);
            Object combiner = chest.lastCombiner;
            chest.customRender(null, 0.0F, null, null, 0, 0);
            assertNotSame(combiner, chest.lastCombiner);
        } finally {
            ClientOptimizationConfig.vaultBlockEntityCaches = true;
        }
    }
}
