package dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.batching;

import com.mojang.blaze3d.platform.Lighting;

import dev.syrelin.vault_render_optimization.compat.immediatelyfast.feature.core.BatchableImmediate;

/**
 * Batchable immediate for GUI item models: its layers are drawn with the item lighting that
 * block-lit (3D) or flat item models need, set once for the whole batch.
 */
public class ItemModelBatchableImmediate extends BatchableImmediate {
    private final boolean usesBlockLight;

    public ItemModelBatchableImmediate(boolean usesBlockLight) {
        this.usesBlockLight = usesBlockLight;
    }

    @Override
    public void m_109911_() {
        // One lighting setup serves every layer in the batch, so a batch holds only one kind of
        // item model.
        if (this.usesBlockLight) {
            Lighting.m_84931_();
        } else {
            Lighting.m_84930_();
        }
        // The finally block restores the block-lit setup even if a draw throws; the block-lit case
        // already leaves it in place.
        try {
            super.m_109911_();
        } finally {
            // GUI drawing expects the 3D item lighting outside a flat item's draw.
            if (!this.usesBlockLight) {
                Lighting.m_84931_();
            }
        }
    }
}
