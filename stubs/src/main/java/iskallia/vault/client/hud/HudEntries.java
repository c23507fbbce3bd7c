// Stand-in for Vault Hunters' HUD entries: the in-game HUD (vault bar, worn gear, text lines, pixel shards) in one pass.
package iskallia.vault.client.hud;

import com.mojang.blaze3d.vertex.PoseStack;

import iskallia.vault.client.gui.helper.FontHelper;
import iskallia.vault.client.hud.piece.HudWornGear;
import iskallia.vault.client.render.hud.InventoryHudHelper;
import iskallia.vault.client.render.hud.modern.HudBarArt;
import iskallia.vault.client.render.hud.modern.HudPixelShards;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class HudEntries {
    /** The gear the HUD shows, left to right. */
    public static final List<ItemStack> GEAR = new ArrayList<>();
    /** The text lines the HUD shows, top to bottom. */
    public static final List<Component> LINES = new ArrayList<>();

    public static void renderPlay(PoseStack poseStack, float partialTicks, int width, int height, boolean inVault) {
        // The vault bar: background, fill, frame.
        HudBarArt.blit(poseStack, 4.0F, 4.0F, 64, 8, 0, 0, 1.0F);
        HudBarArt.blit(poseStack, 4.0F, 4.0F, 48, 8, 0, 8, 1.0F);
        HudBarArt.blit(poseStack, 4.0F, 4.0F, 64, 8, 0, 16, 1.0F);
        int x = width / 2 - GEAR.size() * 9;
        for (ItemStack stack : GEAR) {
            String usesLeft = stack.m_41776_() > 0 ? String.valueOf(HudWornGear.usesLeft(stack)) : null;
            InventoryHudHelper.renderScaledGuiItem(poseStack, stack, x, height - 40, true, 1.0F, usesLeft, false, 1.0F);
            InventoryHudHelper.renderUsesBar(poseStack, stack, x, height - 40, 1.0F);
            x += 18;
        }
        float y = 16.0F;
        for (Component line : LINES) {
            FontHelper.drawStringWithBorder(poseStack, line, 4.0F, y, 0xFFFFFF, 0x000000);
            y += 10.0F;
        }
        HudPixelShards.draw(poseStack, partialTicks);
    }
}
