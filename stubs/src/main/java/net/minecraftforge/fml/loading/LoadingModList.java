// Stand-in for Forge's early list of mod files; answers from the same installed set as ModList.
package net.minecraftforge.fml.loading;

import net.minecraftforge.fml.ModList;

public class LoadingModList {
    /**
     * Returns the id itself, not mod file info as in Forge.
     */
    public Object getModFileById(String modId) {
        return ModList.INSTALLED.contains(modId) ? modId : null;
    }
}
