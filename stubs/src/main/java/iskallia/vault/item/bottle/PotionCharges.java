// Stand-in for Vault Hunters' potion charges: the extra charges a player's talents grant, counting runs.
package iskallia.vault.item.bottle;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public final class PotionCharges {
    /** Extra charges per player from talents; none unless set. */
    public static final Map<Player, Integer> TALENT_CHARGES = Collections.synchronizedMap(new WeakHashMap<>());
    public static int runs;

    public static int extraMaxCharges(Player player) {
        runs++;
        return TALENT_CHARGES.getOrDefault(player, 0);
    }
}
