// Stand-in for Minecraft's item stack: its damage, with the durability bar drawn from it.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class ItemStack {
    private final int maxDamage;
    private int damage;

    public ItemStack(String item) {
        this(item, 0);
    }

    public ItemStack(ItemLike item) {
        this(item.toString());
    }

    public ItemStack(String item, int maxDamage) {
        this.maxDamage = maxDamage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }

    public int m_41773_() {
        return damage;
    }

    public int m_41776_() {
        return maxDamage;
    }

    /** Durability left, as a bar of up to 13 pixels. */
    public int m_150948_() {
        return maxDamage <= 0 ? 13 : Math.round(13.0F - damage * 13.0F / maxDamage);
    }

    /** Green at full durability, fading to red. */
    public int m_150949_() {
        // Linear red-green blend; Minecraft shifts hue, so middle colours differ.
        float left = maxDamage <= 0 ? 1.0F : Math.max(0.0F, 1.0F - (float) damage / maxDamage);
        return Math.round((1.0F - left) * 255.0F) << 16 | Math.round(left * 255.0F) << 8;
    }
}
