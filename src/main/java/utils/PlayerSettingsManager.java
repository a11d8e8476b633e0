/*
 * Stores per-player death-message toggles in players.yml in the plugin's data folder, creating
 * both on construction. Lookups fall back to a default from the plugin config, and each change is
 * written to disk at once.
 */
package utils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerSettingsManager {

	private final JavaPlugin plugin;
	private File file;
	private FileConfiguration players;

	public PlayerSettingsManager(JavaPlugin plugin) {
		this.plugin = plugin;
		setup();
	}

	private void setup() {
		if (!plugin.getDataFolder().exists())
			plugin.getDataFolder().mkdirs();

		file = new File(plugin.getDataFolder(), "players.yml");
		try {
			if (!file.exists())
				file.createNewFile();
		} catch (IOException ex) {
			plugin.getLogger().severe("Could not create players.yml");
			ex.printStackTrace();
		}

		// Loading runs even if creating the file failed.
		players = YamlConfiguration.loadConfiguration(file);
		save();
	}

	public void reload() {
		// Replaces the in-memory data with the file's contents, dropping any values not yet saved.
		players = YamlConfiguration.loadConfiguration(file);
	}

	public void save() {
		try {
			players.save(file);
		} catch (IOException ex) {
			plugin.getLogger().severe("Could not save players.yml");
			ex.printStackTrace();
		}
	}

	public boolean hasDeathMessagesEnabled(Player player) {
		if (player == null)
			return true;

		boolean defaultState = plugin.getConfig().getBoolean("Player-Toggles.Death-Messages.Default-State", true);
		// A player with no stored entry gets the config default, which is true when that key is
		// missing.
		return players.getBoolean("Players." + player.getUniqueId() + ".Death-Messages-Enabled", defaultState);
	}

	public boolean toggleDeathMessages(Player player) {
		if (player == null)
			return true;

		// Reads the effective value, so with default true a player's first toggle stores false.
		boolean current = hasDeathMessagesEnabled(player);
		boolean next = !current;
		setDeathMessagesEnabled(player, next);
		return next;
	}

	public void setDeathMessagesEnabled(Player player, boolean enabled) {
		if (player == null)
			return;

		String path = "Players." + player.getUniqueId();
		// The name is rewritten on every change.
		players.set(path + ".Name", player.getName());
		players.set(path + ".Death-Messages-Enabled", enabled);
		save();
	}

}
