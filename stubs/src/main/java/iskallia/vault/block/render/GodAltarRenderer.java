// Stand-in for Vault Hunters' god altar renderer: reads the task title from the altar's NBT, counting reads.
package iskallia.vault.block.render;

import iskallia.vault.block.base.GodAltarTileEntity;

import net.minecraft.nbt.CompoundTag;

public class GodAltarRenderer {
    public int titleReads;

    public String extractTitleFromNBT(GodAltarTileEntity altar) {
        titleReads++;
        CompoundTag renderer = altar.m_187482_().m_128469_("taskPool").m_128469_("renderer");
        return renderer.m_128441_("title") ? renderer.m_128461_("title") : "Unknown Task";
    }
}
