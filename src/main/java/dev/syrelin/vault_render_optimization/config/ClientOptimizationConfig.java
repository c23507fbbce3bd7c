/*
 * Builds one Forge client spec in a static block, section by section, with the Vault Hunters
 * options added through VaultHuntersSpec on the same builder. The mod entry point registers SPEC
 * as the client config and, on load and on reload, calls apply once it has matched the spec by
 * identity. apply copies every spec value into a volatile static field, so render-thread code
 * reads plain fields instead of querying the spec. Until the first apply, those fields keep their
 * declared initial values.
 */
package dev.syrelin.vault_render_optimization.config;

import dev.syrelin.vault_render_optimization.config.spec.VaultHuntersSpec;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client config of the mod: one spec, and the values the code reads as plain static fields.
 *
 * <p>The fields start at the spec defaults and are copied from the spec by {@link #apply()} on
 * load and on every reload, so a changed option takes effect without a restart.</p>
 */
public final class ClientOptimizationConfig {
    /**
     * Assigned last in the static block, after every option, including those from
     * VaultHuntersSpec, has been defined on the builder.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into the spec; in this class they are read only by apply, which copies them into the
     * fields below.
     */
    private static final ForgeConfigSpec.BooleanValue OPTIMIZATIONS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue SOUND_CHANNEL_CULLING;
    private static final ForgeConfigSpec.BooleanValue SOUND_DISTANCE_CULLING;
    private static final ForgeConfigSpec.BooleanValue PARTICLE_TICK_COMPACTION;
    private static final ForgeConfigSpec.BooleanValue PARTICLE_LIGHT_CACHE;
    private static final ForgeConfigSpec.BooleanValue PARTICLE_SHARED_LIGHT_CACHE;
    private static final ForgeConfigSpec.BooleanValue BLOCK_ENTITY_RENDER_BOUNDS_CACHE;
    private static final ForgeConfigSpec.BooleanValue ANGLE_SECTION_OCCLUSION;
    private static final ForgeConfigSpec.BooleanValue TERRAIN_DRAW_BATCH_CACHE;
    private static final ForgeConfigSpec.BooleanValue SHADOW_CHUNK_GRAPH_CACHE;
    private static final ForgeConfigSpec.IntValue SHADOW_CHUNK_GRAPH_REFRESH_TICKS;
    private static final ForgeConfigSpec.BooleanValue CREATE_FLYWHEEL_GPU_LEAK_FIXES;
    private static final ForgeConfigSpec.BooleanValue CREATE_FLYWHEEL_DYNAMIC_BUFFER_UPDATES;
    private static final ForgeConfigSpec.BooleanValue DISTANT_HORIZONS_UNLOAD_CLEANUP;
    private static final ForgeConfigSpec.BooleanValue DISTANT_HORIZONS_MUTABLE_BUFFER_UPLOAD;
    /**
     * Holds the Vault Hunters option handles, whose three values apply copies into the last three
     * fields.
     */
    private static final VaultHuntersSpec VAULT_HUNTERS;

    // Read on the render thread while a reload may write them, hence volatile.
    private static volatile boolean optimizationsEnabled = true;
    /**
     * Public and written here only by apply; the initial true values match this class's defaults,
     * so code that runs before the config loads behaves as with defaults.
     */
    public static volatile boolean soundChannelCulling = true;
    public static volatile boolean soundDistanceCulling = true;
    public static volatile boolean particleTickCompaction = true;
    public static volatile boolean particleLightCache = true;
    public static volatile boolean particleSharedLightCache = true;
    public static volatile boolean blockEntityRenderBoundsCache = true;
    public static volatile boolean angleSectionOcclusion = true;
    public static volatile boolean terrainDrawBatchCache = true;
    public static volatile boolean shadowChunkGraphCache = true;
    /**
     * Starts at the spec default of 4; apply can only bring in values within the spec's range of 0
     * to 20.
     */
    public static volatile int shadowChunkGraphRefreshTicks = 4;
    public static volatile boolean createFlywheelGpuLeakFixes = true;
    public static volatile boolean createFlywheelDynamicBufferUpdates = true;
    public static volatile boolean distantHorizonsUnloadCleanup = true;
    public static volatile boolean distantHorizonsMutableBufferUpload = true;
    /**
     * These three start true; their spec defaults are defined in VaultHuntersSpec.
     */
    public static volatile boolean vaultHudBatching = true;
    public static volatile boolean vaultHudDataCaches = true;
    public static volatile boolean vaultBlockEntityCaches = true;

    static {
        // Each push opens a section and the matching pop closes it, so every option's path is its
        // section plus its key, e.g. "sound.sound_channel_culling".
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.push("general");
        OPTIMIZATIONS_ENABLED = builder.comment(
                "Master switch. When off, every optimization that checks it is inactive, whatever its own",
                "option says. Applies live.")
                .define("optimizations_enabled", true);
        // Without this pop the next push would nest "sound" inside "general" and change every
        // later option's path.
        builder.pop();

        builder.push("sound");
        SOUND_CHANNEL_CULLING = builder.comment(
                "Drop new non-streamed sounds while every static sound channel is busy, instead of",
                "asking the sound library for a channel it cannot give. Applies live.")
                .define("sound_channel_culling", true);
        SOUND_DISTANCE_CULLING = builder.comment(
                "Skip linearly attenuated sounds that start beyond their audible range from the",
                "listener, camera and player. Applies live.")
                .define("sound_distance_culling", true);
        builder.pop();

        builder.push("particles");
        PARTICLE_TICK_COMPACTION = builder.comment(
                "Tick particles and drop dead ones in one compacting pass over each particle list.",
                "Applies live.")
                .define("particle_tick_compaction", true);
        PARTICLE_LIGHT_CACHE = builder.comment(
                "Cache each particle's light value while it stays in one block during a game tick.",
                "Applies live.")
                .define("particle_light_cache", true);
        PARTICLE_SHARED_LIGHT_CACHE = builder.comment(
                "Share one light value per block position and game tick between all particles.",
                "Needs particle_light_cache. Applies live.")
                .define("particle_shared_light_cache", true);
        builder.pop();

        builder.push("rendering");
        BLOCK_ENTITY_RENDER_BOUNDS_CACHE = builder.comment(
                "Cache block entity render bounding boxes until the block state or level changes.",
                "Applies live.")
                .define("block_entity_render_bounds_cache", true);
        ANGLE_SECTION_OCCLUSION = builder.comment(
                "Embeddium: narrow the chunk visibility search by the camera's angle to each section, so",
                "fewer hidden sections are visited. Not used in the shadow pass or in spectator mode.",
                "Applies live.")
                .define("angle_section_occlusion", true);
        TERRAIN_DRAW_BATCH_CACHE = builder.comment(
                "Embeddium: reuse each render region's terrain draw batches until the region changes.",
                "Applies live.")
                .define("terrain_draw_batch_cache", true);
        SHADOW_CHUNK_GRAPH_CACHE = builder.comment(
                "Oculus: reuse the shadow pass chunk graph while terrain, camera and fog are unchanged.",
                "Applies live.")
                .define("shadow_chunk_graph_cache", true);
        // defineInRange gives Forge the bounds 0 to 20 for checking the stored value; the default
        // of 4 lies inside them.
        SHADOW_CHUNK_GRAPH_REFRESH_TICKS = builder.comment(
                "Game ticks a reused shadow chunk graph may last before it is rebuilt. 0 turns reuse",
                "off. Applies live.")
                .defineInRange("shadow_chunk_graph_refresh_ticks", 4, 0, 20);
        builder.pop();

        builder.push("create_flywheel");
        CREATE_FLYWHEEL_GPU_LEAK_FIXES = builder.comment(
                "Free Flywheel vertex arrays, model pools and contraption render worlds that would",
                "otherwise stay on the GPU after deletion or level unload. Applies live.")
                .define("create_flywheel_gpu_leak_fixes", true);
        CREATE_FLYWHEEL_DYNAMIC_BUFFER_UPDATES = builder.comment(
                "Create Flywheel instance buffers with dynamic usage and rewrite them through a mapped",
                "range on each update. Usage is chosen when a buffer is created; the rewrite applies live.")
                .define("create_flywheel_dynamic_buffer_updates", true);
        builder.pop();

        builder.push("distant_horizons");
        DISTANT_HORIZONS_UNLOAD_CLEANUP = builder.comment(
                "Close Distant Horizons render buffers when a level unloads and keep draining its",
                "render-thread tasks for a short while after. Applies live.")
                .define("distant_horizons_unload_cleanup", true);
        DISTANT_HORIZONS_MUTABLE_BUFFER_UPLOAD = builder.comment(
                "Make Distant Horizons upload with mutable buffers instead of buffer storage.",
                "Applies live.")
                .define("distant_horizons_mutable_buffer_upload", true);
        builder.pop();

        // Receives the builder after the last pop, so its options sit at whatever level it pushes
        // itself; it must come before build so they belong to SPEC.
        VAULT_HUNTERS = new VaultHuntersSpec(builder);
        // The spec is fixed here; options defined on the builder after this call would not be part
        // of SPEC.
        SPEC = builder.build();
    }

    private ClientOptimizationConfig() {
    }

    /**
     * Reads the volatile field, so a reload on another thread is seen on the next call.
     */
    public static boolean optimizationsEnabled() {
        return optimizationsEnabled;
    }

    /** Copies the spec's current values into the fields; called on config load and reload. */
    public static void apply() {
        // Each field is written separately, so a reader between two of these writes can see some
        // options already updated and others not yet.
        optimizationsEnabled = OPTIMIZATIONS_ENABLED.get();
        soundChannelCulling = SOUND_CHANNEL_CULLING.get();
        soundDistanceCulling = SOUND_DISTANCE_CULLING.get();
        particleTickCompaction = PARTICLE_TICK_COMPACTION.get();
        particleLightCache = PARTICLE_LIGHT_CACHE.get();
        particleSharedLightCache = PARTICLE_SHARED_LIGHT_CACHE.get();
        blockEntityRenderBoundsCache = BLOCK_ENTITY_RENDER_BOUNDS_CACHE.get();
        angleSectionOcclusion = ANGLE_SECTION_OCCLUSION.get();
        terrainDrawBatchCache = TERRAIN_DRAW_BATCH_CACHE.get();
        shadowChunkGraphCache = SHADOW_CHUNK_GRAPH_CACHE.get();
        // The IntValue yields an Integer, unboxed here into the int field.
        shadowChunkGraphRefreshTicks = SHADOW_CHUNK_GRAPH_REFRESH_TICKS.get();
        createFlywheelGpuLeakFixes = CREATE_FLYWHEEL_GPU_LEAK_FIXES.get();
        createFlywheelDynamicBufferUpdates = CREATE_FLYWHEEL_DYNAMIC_BUFFER_UPDATES.get();
        distantHorizonsUnloadCleanup = DISTANT_HORIZONS_UNLOAD_CLEANUP.get();
        distantHorizonsMutableBufferUpload = DISTANT_HORIZONS_MUTABLE_BUFFER_UPLOAD.get();
        // The Vault Hunters values come through the nested spec's public handles rather than
        // handles declared in this class.
        vaultHudBatching = VAULT_HUNTERS.vaultHudBatching.get();
        vaultHudDataCaches = VAULT_HUNTERS.vaultHudDataCaches.get();
        vaultBlockEntityCaches = VAULT_HUNTERS.vaultBlockEntityCaches.get();
    }
}
