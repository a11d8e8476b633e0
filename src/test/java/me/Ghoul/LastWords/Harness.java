package me.Ghoul.LastWords;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.StandinServer;
import standin.WebStandin;

/**
 * Loads the built plugin (target/classes) into the stand-in server, with config.yml's settings
 * edited and both web addresses pointed at a web stand-in on 127.0.0.1, and collects what the
 * server prints.
 */
final class Harness {

    static final File PLUGIN = new File("target/classes");

    final Path root;
    final WebStandin web;
    StandinServer server;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);

    /** settings: path, value, path, value ... set in config.yml before the first start. */
    Harness(Path root, Object... settings) throws Exception {
        this.root = root;
        web = new WebStandin(0, Map.of("135578", "1.0.0"), out);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(PLUGIN, "config.yml"));
        config.set("Update-Checker.Url", "http://127.0.0.1:" + web.getPort() + "/update?resource=%id%");
        config.set("Discord.Webhook-Url", "http://127.0.0.1:" + web.getPort() + "/webhook");
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file("config.yml"));
        start();
    }

    void start() throws Exception {
        server = new StandinServer(root.toFile(), out);
        server.load(PLUGIN);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        int from = all().length();
        for (String line : lines) {
            server.run(line);
        }
        return all().substring(from);
    }

    /** Stops the server, waiting for its async tasks, and returns everything printed. */
    String stop() throws Exception {
        server.stop();
        web.stop();
        return all();
    }

    String all() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    File file(String name) {
        return root.resolve("plugins/LastWords/" + name).toFile();
    }

    YamlConfiguration yaml(String name) {
        return YamlConfiguration.loadConfiguration(file(name));
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void has(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text.contains(part), "expected «" + part + "» in:\n" + text);
        }
    }

    static void hasNot(String text, String... parts) {
        for (String part : parts) {
            assertFalse(text.contains(part), "did not expect «" + part + "» in:\n" + text);
        }
    }
}
