/*
 * Boots a launcher, finds the ModConfig registered with ClientOptimizationConfig.SPEC, sets spec
 * values and posts ModConfigEvent.Reloading on the mod event bus. It then checks that the static
 * fields and the checks built on them follow without a restart. It also checks that there are 18
 * keys, each matching a field named by camel-casing the key after its section, and that every
 * boolean defaults to true. Each test resets all values to their defaults in a finally block,
 * since the config is shared.
 */
package dev.syrelin.vault_render_optimization.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syrelin.vault_render_optimization.client.create.FlywheelGpuCleanup;
import dev.syrelin.vault_render_optimization.client.sound.SoundOptimization;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Function;

import host.Launcher;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientOptimizationConfigTest {
    @BeforeAll
    static void start() throws Exception {
        // Runs once before any test; config() relies on the config being registered by then, and
        // otherwise throws from orElseThrow.
        Launcher.start();
    }

    private static ModConfig config() {
        return ModLoadingContext.get().configs.stream()
                .filter(c -> c.getSpec() == ClientOptimizationConfig.SPEC).findFirst().orElseThrow();
    }

    /** Sets one value by its dotted key (null: every value by the function) and fires the reload. */
    @SuppressWarnings("unchecked")
    private static void reload(String key, Object value, Function<ForgeConfigSpec.ConfigValue<?>, Object> all) {
        Map<String, ForgeConfigSpec.ConfigValue<?>> values = config().getSpec().getValues();
        if (key != null) {
            ((ForgeConfigSpec.ConfigValue<Object>) values.get(key)).set(value);
        } else {
            values.values().forEach(v -> ((ForgeConfigSpec.ConfigValue<Object>) v).set(all.apply(v)));
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config()));
    }

    /** The field the code reads for a key, e.g. sound.sound_channel_culling -> soundChannelCulling. */
    private static Object field(String key) throws Exception {
        // Only the part before the first dot is dropped: general.optimizations_enabled gives the
        // words optimizations and enabled, hence optimizationsEnabled.
        String[] words = key.substring(key.indexOf('.') + 1).split("_");
        StringBuilder name = new StringBuilder(words[0]);
        for (int i = 1; i < words.length; i++) {
            name.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        }
        Field field = ClientOptimizationConfig.class.getDeclaredField(name.toString());
        // setAccessible lets private fields be read, and get(null) works because the fields are
        // static.
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    void reloadAppliesOptionsLive() {
        assertTrue(ClientOptimizationConfig.soundChannelCulling);
        try {
            reload("sound.sound_channel_culling", false, null);
            assertFalse(ClientOptimizationConfig.soundChannelCulling);
            // With channel culling off, the saturated check is false even for the arguments
            // (false, 8, 8) that give true when it is on.
            assertFalse(SoundOptimization.shouldCullSaturatedStaticChannel(false, 8, 8));
            reload("sound.sound_channel_culling", true, null);
            assertTrue(SoundOptimization.shouldCullSaturatedStaticChannel(false, 8, 8));

            reload("general.optimizations_enabled", false, null);
            assertFalse(ClientOptimizationConfig.optimizationsEnabled());
            // Turning off the master option also disables channel culling and Flywheel dynamic
            // buffer updates, even though their own options stay on.
            assertFalse(SoundOptimization.shouldCullSaturatedStaticChannel(false, 8, 8));
            assertFalse(FlywheelGpuCleanup.shouldUseDynamicBufferUpdates());
        } finally {
            reload(null, null, ForgeConfigSpec.ConfigValue::getDefault);
        }
        assertTrue(ClientOptimizationConfig.optimizationsEnabled());
    }

    /** Every key starts at its default and reaches its own field; the refresh ticks accept 0. */
    @Test
    void everyOptionIsCopiedToItsField() throws Exception {
        Map<String, ForgeConfigSpec.ConfigValue<?>> values = config().getSpec().getValues();
        // Adding an option means updating this count and adding a field whose name follows the
        // key.
        assertEquals(18, values.size());
        for (var entry : values.entrySet()) {
            assertEquals(entry.getValue().getDefault(), field(entry.getKey()), entry.getKey());
            if (entry.getValue().getDefault() instanceof Boolean on) {
                assertTrue(on, entry.getKey());
            }
        }
        try {
            // Booleans go to false and every other value to 0, the lowest value the refresh ticks
            // must accept.
            reload(null, null, v -> v.getDefault() instanceof Boolean ? (Object) false : (Object) 0);
            for (var entry : values.entrySet()) {
                // The fields are compared against get(), so each must equal whatever the spec now
                // holds.
                assertEquals(entry.getValue().get(), field(entry.getKey()), entry.getKey());
            }
            assertEquals(0, ClientOptimizationConfig.shadowChunkGraphRefreshTicks);
        } finally {
            reload(null, null, ForgeConfigSpec.ConfigValue::getDefault);
        }
    }
}
