// Stand-in for Vault Hunters' worn-gear HUD piece: durability share and uses left of a stack, counting runs.
package iskallia.vault.client.hud.piece;

import net.minecraft.world.item.ItemStack;

public final class HudWornGear {
    public static int shareRuns;
    public static int usesLeftRuns;

    /** The part of the durability left, 0 to 1; 1 for an item without durability. */
    public static float share(ItemStack stack) {
        shareRuns++;
        int max = stack.m_41776_();
        return max <= 0 ? 1.0F : (float) (max - stack.m_41773_()) / max;
    }

    public static int usesLeft(ItemStack stack) {
        usesLeftRuns++;
        return Math.max(0, stack.m_41776_() - stack.m_41773_());
    }
}
