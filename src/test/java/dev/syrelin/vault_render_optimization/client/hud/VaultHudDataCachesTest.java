/*
 * Checks the caches on Vault HUD data: bounty lines, worn-gear share and uses left, and potion
 * extra charges. Run counters on each class show when the underlying computation actually ran. A
 * cached result is reused until the local player's tick counter f_19797_ advances, and the bounty
 * lines also recompute when the GUI scaled width or the player object changes. The second test
 * requires TextUtil.fullNumber's output to match its original computation for extreme values. It
 * also requires every cache to recompute on each call when the option is off or the caller is not
 * the render thread.
 */
package dev.syrelin.vault_render_optimization.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.syrelin.vault_render_optimization.config.ClientOptimizationConfig;

import host.Launcher;

import iskallia.vault.client.hud.piece.HudWornGear;
import iskallia.vault.client.render.hud.module.BountyHudModule;
import iskallia.vault.item.bottle.PotionCharges;
import iskallia.vault.util.TextUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VaultHudDataCachesTest {
    @BeforeAll
    static void start() throws Exception {
        Launcher.start();
    }

    @Test
    void hudDataIsComputedOncePerTick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        BountyHudModule bounty = new BountyHudModule();
        BountyHudModule.Context context = new BountyHudModule.Context(4);
        List<String> lines = bounty.collectLines(context);
        assertSame(lines, bounty.collectLines(context));
        // Advancing the player's tick counter counts as a new tick, so a fresh list is built.
        player.f_19797_++;
        assertNotSame(lines, bounty.collectLines(context));
        // A changed GUI width and a replaced player each force a rebuild. With the first call and
        // the post-tick call, that makes four runs in all.
        mc.m_91268_().guiScaledWidth++;
        bounty.collectLines(context);
        mc.m_91268_().guiScaledWidth--;
        mc.f_91074_ = new LocalPlayer(mc.f_91073_);
        bounty.collectLines(context);
        mc.f_91074_ = player;
        assertEquals(4, bounty.collectRuns);

        ItemStack sword = new ItemStack("sword", 100);
        sword.setDamageValue(10);
        int shares = HudWornGear.shareRuns;
        int uses = HudWornGear.usesLeftRuns;
        // Damage 10 on a 100-use sword gives a share of (100 - 10) / 100 = 0.9 and 90 uses left;
        // each repeat within the tick is served from the cache.
        assertEquals(0.9F, HudWornGear.share(sword));
        assertEquals(0.9F, HudWornGear.share(sword));
        assertEquals(90, HudWornGear.usesLeft(sword));
        assertEquals(90, HudWornGear.usesLeft(sword));
        // A different, undamaged stack is computed separately, and the next tick recomputes the
        // sword. The shares total is therefore three (first sword, new stack, post-tick sword),
        // while usesLeft ran only once.
        HudWornGear.share(new ItemStack("sword", 100));
        player.f_19797_++;
        HudWornGear.share(sword);
        assertEquals(shares + 3, HudWornGear.shareRuns);
        assertEquals(uses + 1, HudWornGear.usesLeftRuns);

        int charges = PotionCharges.runs;
        PotionCharges.TALENT_CHARGES.put(player, 2);
        assertEquals(2, PotionCharges.extraMaxCharges(player));
        assertEquals(2, PotionCharges.extraMaxCharges(player));
        // Both calls for a player other than the local one run the computation. Together with the
        // first local call and the post-tick one, that makes four runs.
        Player serverPlayer = new Player(new Level(false));
        PotionCharges.extraMaxCharges(serverPlayer);
        PotionCharges.extraMaxCharges(serverPlayer);
        player.f_19797_++;
        PotionCharges.extraMaxCharges(player);
        assertEquals(charges + 4, PotionCharges.runs);
    }

    @Test
    void fullNumberMatchesTheOriginalAndEveryCacheRunsTheOriginalWhenOffOrOffTheRenderThread() {
        // The values cover zero, both sides of the 999 to 1000 boundary, negatives and both long
        // extremes. The fast loop leaves fullNumberRuns unchanged, so the original is never called
        // on that path.
        long[] values = {0L, 999L, -999L, 1000L, 1234567L, -1234567L, Long.MAX_VALUE, Long.MIN_VALUE};
        String[] fast = new String[values.length];
        int runs = TextUtil.fullNumberRuns;
        for (int i = 0; i < values.length; i++) {
            fast[i] = TextUtil.fullNumber(values[i]);
        }
        assertEquals(runs, TextUtil.fullNumberRuns);
        Player player = Minecraft.m_91087_().f_91074_;
        BountyHudModule bounty = new BountyHudModule();
        ItemStack sword = new ItemStack("sword", 100);
        int shares = HudWornGear.shareRuns;
        int charges = PotionCharges.runs;
        Thread renderThread = RenderSystem.renderThread;
        // Every call made here must recompute because the test thread is no longer the render
        // thread.
        RenderSystem.renderThread = new Thread();
        try {
            bounty.collectLines(new BountyHudModule.Context(1));
            bounty.collectLines(new BountyHudModule.Context(1));
            HudWornGear.share(sword);
            HudWornGear.share(sword);
            PotionCharges.extraMaxCharges(player);
            PotionCharges.extraMaxCharges(player);
        } finally {
            RenderSystem.renderThread = renderThread;
        }
        ClientOptimizationConfig.vaultHudDataCaches = false;
        try {
            for (int i = 0; i < values.length; i++) {
                assertEquals(fast[i], TextUtil.fullNumber(values[i]));
            }
            bounty.collectLines(new BountyHudModule.Context(1));
            HudWornGear.share(sword);
            HudWornGear.share(sword);
            PotionCharges.extraMaxCharges(player);
            PotionCharges.extraMaxCharges(player);
        } finally {
            ClientOptimizationConfig.vaultHudDataCaches = true;
        }
        // Each count adds up the uncached calls. With the option off, fullNumber runs once per
        // value (8), the bounty collects 2 times off-thread plus 1 with the option off (3), and
        // share and charges each run 2 + 2 (4).
        assertEquals(runs + values.length, TextUtil.fullNumberRuns);
        assertEquals(3, bounty.collectRuns);
        assertEquals(shares + 4, HudWornGear.shareRuns);
        assertEquals(charges + 4, PotionCharges.runs);
    }
}
