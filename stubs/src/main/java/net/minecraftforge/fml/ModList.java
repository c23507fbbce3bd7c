// Stand-in for Forge's list of loaded mods; the launcher (or a test) decides which ids are installed.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    public static final Set<String> INSTALLED = ConcurrentHashMap.newKeySet();
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return INSTALLED.contains(modId);
    }
}
