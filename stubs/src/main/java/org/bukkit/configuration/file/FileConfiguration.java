// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** Values live in nested maps keyed by the parts of a dotted path. */
public abstract class FileConfiguration implements ConfigurationSection {

    protected Map<String, Object> map = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public abstract FileConfigurationOptions options();

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (options().copyDefaults()) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object current = map;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<String, Object>) current).get(key);
        }
        return current;
    }

    public Object get(String path) {
        Object value = find(path);
        return value != null ? value : defaults.get(path);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        // Unlike Bukkit, this ignores copyDefaults: a path given only by addDefault never counts
        // as set.
        return find(path) != null;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Ignores deep and gives only top-level keys; Bukkit with deep true also lists every
        // nested dotted path.
        return new LinkedHashSet<>(map.keySet());
    }

    @Override
    public String getString(String path) {
        // Defaults are not consulted here, so a path given only by addDefault yields null, unlike
        // Bukkit.
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = find(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return find(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return find(path) instanceof Number value ? value.doubleValue() : def;
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        if (!(find(path) instanceof Map<?, ?> section)) {
            return null;
        }
        YamlConfiguration view = new YamlConfiguration();
        view.map = (Map<String, Object>) section;
        return view;
    }
}
