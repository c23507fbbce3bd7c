// Stand-in for Forge's config spec: a builder of named values grouped in sections, read live with get().
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Values by dotted path, e.g. "vault_hunters.vault_hud_batching", in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        // This is a flat dotted-path map here, not Forge's nested config tree.
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... comment) {
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(key, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(key, new IntValue(defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(String key, V value) {
            path.add(key);
            values.put(String.join(".", path), value);
            path.remove(path.size() - 1);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Returns the default before any load; Forge throws until the config is loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        /**
         * Out-of-range values become the default here, whereas Forge's set stores the value
         * without a range check.
         */
        @Override
        public void set(Integer value) {
            super.set(value < min || value > max ? getDefault() : value);
        }
    }
}
