// Stand-in for Forge's mod config: one spec of one mod, of one type.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    /**
     * Forge also has COMMON and SERVER.
     */
    public enum Type { CLIENT }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }
}
