/*
 * Asks the update address, Update-Checker.Url in config.yml with %id% as the resource id, for the
 * latest version of a resource off the main thread, and hands the trimmed answer to a consumer.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class updatechecker {

	private static final String DEFAULT_URL = "https://api.spigotmc.org/legacy/update.php?resource=%id%";

	private final JavaPlugin plugin;
	private final int resourceId;

	public updatechecker(JavaPlugin plugin, int resourceId) {
		this.plugin = plugin;
		this.resourceId = resourceId;
	}

	public void getVersion(final Consumer<String> consumer) {
		Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
			String url = plugin.getConfig().getString("Update-Checker.Url", DEFAULT_URL)
					.replace("%id%", String.valueOf(resourceId));

			try (InputStream inputStream = new URL(url).openStream()) {
				consumer.accept(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8).trim());
			} catch (IOException exception) {
				plugin.getLogger().warning("Unable to check for updates: " + exception.getMessage());
			}
		});
	}
}
