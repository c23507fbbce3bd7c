/*
 * Registers three boolean client options, each defaulting to true, inside a vault_hunters section
 * of a Forge config builder. The constructor has to run while that builder is still being
 * assembled into a spec. The push and pop around the definitions keep options defined later
 * outside this section.
 */
package dev.syrelin.vault_render_optimization.config.spec;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Vault Hunters HUD and block-entity render optimization options.
 */
public final class VaultHuntersSpec {
    /**
     * Each public field is the live handle for one option, so reading its value reflects the
     * current setting.
     */
    public final ForgeConfigSpec.BooleanValue vaultHudBatching;

    public final ForgeConfigSpec.BooleanValue vaultHudDataCaches;

    public final ForgeConfigSpec.BooleanValue vaultBlockEntityCaches;

    public VaultHuntersSpec(final ForgeConfigSpec.Builder builder) {
        builder.push("vault_hunters");

        vaultHudBatching = builder.comment(
                "Batch Vault Hunters HUD bar artwork, durability bars, opaque HUD item icons, and HUD text",
                "into isolated private draw buffers so Vault HUD elements render in a handful of draw calls",
                "instead of dozens of separate flushes per frame. Also reuses a single scratch immediate buffer",
                "for plain HUD text calls. Applies live; Compare Mode disables it.")
                .define("vault_hud_batching", true);
        vaultHudDataCaches = builder.comment(
                "Cache unchanged Vault Hunters HUD data per game tick: bounty HUD lines, worn gear lists,",
                "potion charge lookups, and styled HUD text widths. Applies live; Compare Mode disables it.")
                .define("vault_hud_data_caches", true);
        vaultBlockEntityCaches = builder.comment(
                "Reduce per-frame allocations in Vault Hunters block entity renderers: caches God Altar",
                "NBT titles for 20 ticks, reuses constant Vault Altar translation arrays and Complete labels,",
                "and reuses a single stateless BrightnessCombiner across Vault Chests. Applies live.")
                .define("vault_block_entity_caches", true);

        // Without this pop, options defined after this class would be nested under vault_hunters.
        builder.pop();
    }
}
