// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Reads and writes YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    @Override
    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setWidth(4096);
        dumper.setAllowUnicode(true);
        StringBuilder text = new StringBuilder();
        if (options.header() != null) {
            for (String line : options.header().split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        return text.append(map.isEmpty() ? "" : new Yaml(dumper).dump(map)).toString();
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded = new Yaml().load(contents);
        // A top level that is not a map gives an empty config here; Bukkit throws
        // InvalidConfigurationException instead.
        map = loaded instanceof Map<?, ?> root ? stringKeys(root) : new LinkedHashMap<>();
    }

    private static Map<String, Object> stringKeys(Map<?, ?> input) {
        Map<String, Object> result = new LinkedHashMap<>();
        input.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> child ? stringKeys(child) : value));
        return result;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (Exception ex) {
            Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
