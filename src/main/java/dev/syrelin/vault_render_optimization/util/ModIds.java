/*
 * Collects 34 mod-id string constants in one holder class that cannot be instantiated, so every
 * reference to a mod id reads the same shared literal.
 */
package dev.syrelin.vault_render_optimization.util;

public final class ModIds {
    /**
     * Field names add underscores only for readability: BETTER_FPS_DIST holds "betterfpsdist",
     * while CLOTH_CONFIG keeps the underscore in "cloth_config", so check the literal and not the
     * field name.
     */
    public static final String ASYNC_PARTICLES = "asyncparticles";
    public static final String BAD_OPTIMIZATIONS = "badoptimizations";
    public static final String BETTER_FPS_DIST = "betterfpsdist";
    public static final String CLOTH_CONFIG = "cloth_config";
    public static final String CODE_CHICKEN_LIB = "codechickenlib";
    public static final String CREATE = "create";
    public static final String CREATE_ADDITION = "createaddition";
    public static final String DISTANT_HORIZONS = "distanthorizons";
    public static final String EMBEDDIUM = "embeddium";
    public static final String ENTITY_COLLISION_FPS_FIX = "entitycollisionfpsfix";
    public static final String EXORDIUM = "exordium";
    public static final String FARSIGHT_VIEW = "farsight_view";
    public static final String FASTLOAD = "fastload";
    public static final String FLEROVIUM = "flerovium";
    public static final String FLUIDLOGGED = "fluidlogged";
    public static final String FLYWHEEL = "flywheel";
    /**
     * This id uses a hyphen where the others use underscores or nothing; keep the literal exactly
     * as written.
     */
    public static final String ISOMETRIC_RENDERS = "isometric-renders";
    public static final String ISPAWNER = "ispawner";
    public static final String MODERN_UI = "modernui";
    public static final String MODERNFIX = "modernfix";
    public static final String OCULUS = "oculus";
    public static final String PARTICLE_CORE = "particle_core";
    public static final String POWAH = "powah";
    public static final String RUBIDIUM = "rubidium";
    public static final String SMOOTH_FONT = "smoothfont";
    public static final String SODIUM = "sodium";
    public static final String SOPHISTICATED_CORE = "sophisticatedcore";
    public static final String SOPHISTICATED_STORAGE = "sophisticatedstorage";
    public static final String THE_VAULT = "the_vault";
    public static final String UNOBTAINIUM = "unobtainium";
    public static final String VAULT_LOOT_BEAMS = "vaultlootbeams";
    public static final String VH_ACCELERATOR = "vhaccelerator";
    public static final String WITHER_STORM_MOD = "witherstormmod";
    public static final String XAERO_WORLD_MAP = "xaeroworldmap";

    /**
     * A private constructor keeps the class a pure constant holder.
     */
    private ModIds() {
    }
}
