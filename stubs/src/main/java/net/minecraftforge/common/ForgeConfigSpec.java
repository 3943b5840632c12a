// Stand-in of Forge's config spec (the game host is not available here): values kept in a night-config TOML file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    /** The loaded file; null until ConfigTracker has read it. Swapped whole when the file is read again. */
    private volatile CommentedFileConfig config;
    /** The values as last read from or written to the file, to tell an edit of the file from our own save. */
    private volatile List<Object> inFile;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Synchronized with ConfigTracker's reading of the file, which so never sees it half written. */
    public synchronized void save() {
        CommentedFileConfig c = loaded();
        c.save();
        inFile = valuesOf(c);
    }

    /** Binds the spec to a file config that {@link #correct} has already been run on. */
    public void setConfig(CommentedFileConfig config) {
        this.config = config;
        inFile = valuesOf(config);
    }

    /**
     * Replaces every entry that is missing, of the wrong type or refused by its validator with its
     * default, and sets each entry's comment. Returns how many entries were replaced.
     */
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> v : values) {
            if (!v.validator.test(config.get(v.path))) {
                config.set(v.path, v.store(v.defaultValue));
                corrected++;
            }
            config.setComment(v.path, v.comment);
        }
        return corrected;
    }

    /**
     * True when the given config holds the values last read from or saved to the file; values set
     * since then and not yet saved do not count.
     */
    public boolean hasSameValues(CommentedConfig other) {
        return valuesOf(other).equals(inFile);
    }

    private List<Object> valuesOf(CommentedConfig c) {
        List<Object> out = new ArrayList<>();
        for (ConfigValue<?> v : values) out.add(c.get(v.path));
        return out;
    }

    private CommentedFileConfig loaded() {
        CommentedFileConfig c = config;
        if (c == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return c;
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, o -> o instanceof Boolean, takeComment()));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            Predicate<Object> check = o -> defaultValue.getClass().isInstance(o) && validator.test(o);
            return add(new ConfigValue<>(path(name), defaultValue, check, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, o -> o instanceof Integer i && i >= min && i <= max,
                    takeComment("Range: " + min + " ~ " + max)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, o -> o instanceof Double d && d >= min && d <= max,
                    takeComment("Range: " + min + " ~ " + max)));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            Class<V> type = defaultValue.getDeclaringClass();
            List<String> names = Arrays.stream(type.getEnumConstants()).map(Enum::name).toList();
            return add(new EnumValue<>(path(name), defaultValue, type, o -> o instanceof String s && names.contains(s),
                    takeComment("Allowed Values: " + String.join(", ", names))));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        /** The pending comment lines (plus any extra), each led by a space as written after '#'; consumed by the define. */
        private String takeComment(String... extra) {
            List<String> lines = new ArrayList<>(Arrays.asList(comment));
            lines.addAll(Arrays.asList(extra));
            comment = new String[0];
            return lines.isEmpty() ? null : " " + String.join("\n ", lines);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        public T get() {
            return read(config().get(path));
        }

        public void set(T value) {
            config().set(path, store(value));
        }

        private CommentedConfig config() {
            if (spec == null) throw new IllegalStateException("Config value " + String.join(".", path) + " is not part of a built spec.");
            return spec.loaded();
        }

        /** The file's raw value as T; correct() has made sure it is valid. */
        @SuppressWarnings("unchecked")
        T read(Object raw) {
            return (T) raw;
        }

        /** T as it is kept in the file. */
        Object store(Object value) {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }
    }

    /** Kept in the file by constant name. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, Class<E> type, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
            this.type = type;
        }

        @Override
        E read(Object raw) {
            return Enum.valueOf(type, (String) raw);
        }

        @Override
        Object store(Object value) {
            return ((Enum<?>) value).name();
        }
    }
}
