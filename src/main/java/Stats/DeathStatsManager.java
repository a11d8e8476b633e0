/*
 * Keeps server-wide death statistics in stats.yml in the plugin's data folder: a total count, plus
 * a count, last player, last message and last time for each cause. The constructor creates and
 * loads the file once. Every method then works on the in-memory configuration, and every mutator
 * saves to disk straight away. Paths are always built as Server.Total-Deaths or
 * Server.Causes.<cause name>, and missing keys fall back to zero or placeholder text.
 */
package Stats;

import death.LastWordsCause;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import me.Ghoul.LastWords.Main;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DeathStatsManager {
	
	private final Main plugin;
	private File file;
	private FileConfiguration stats;
	/**
	 * Formats the Last-Time text; LocalDateTime carries no zone, so stored times are in the
	 * server's local time.
	 */
	private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	
	public DeathStatsManager(Main plugin) {
		this.plugin = plugin;
		setup();
	}
	
	private void setup() {
		
		if (!plugin.getDataFolder().exists()) {
			plugin.getDataFolder().mkdirs();
		}
		
		file = new File(plugin.getDataFolder(), "stats.yml");
		
		// A failure to create the file is only logged, and setup goes on to load from the same
		// path.
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException ex) {
			plugin.getLogger().severe("Could not create stats.yml");
			ex.printStackTrace();
		}
		
		stats = YamlConfiguration.loadConfiguration(file);
		// Registering the default and turning on copyDefaults before saving writes Total-Deaths: 0
		// into a new file.
		stats.addDefault("Server.Total-Deaths", 0);
		stats.options().copyDefaults(true);
		save();
	}
	
	public void reload() {
		// Nothing unsaved is lost here, because every mutator in this class saves immediately.
		stats = YamlConfiguration.loadConfiguration(file);
	}
	
	public void save() {
		try {
			stats.save(file);
		} catch (IOException ex) {
			plugin.getLogger().severe("Could not save stats.yml");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Increments the server and per-cause death counters and stores the
	 * latest player, message and time for the cause.
	 */
	public void recordDeath(Player player, LastWordsCause cause, String finalMessage) {
		if (player == null || cause == null) {
			return;
		}
		
		// The counts are read before either is written. For a cause at 1 death with 4 deaths in
		// total, the writes leave 2 and 5.
		String causePath = "Server.Causes." + cause.name();
		int totalDeaths = stats.getInt("Server.Total-Deaths", 0);
		int causeDeaths = stats.getInt(causePath + ".Deaths", 0);
		
		stats.set("Server.Total-Deaths", totalDeaths + 1);
		stats.set(causePath + ".Deaths", causeDeaths + 1);
		stats.set(causePath + ".Last-Player", player.getName());
		stats.set(causePath + ".Last-Player-UUID", player.getUniqueId().toString());
		// A null message is stored as empty text; otherwise & codes are translated first, so
		// getLastMessage returns coloured text.
		stats.set(causePath + ".Last-Message", finalMessage == null ? "" : colour(finalMessage));
		stats.set(causePath + ".Last-Time", LocalDateTime.now().format(formatter));
		
		save();
	}
	
	public int getTotalDeaths() {
		return stats.getInt("Server.Total-Deaths", 0);
	}
	
	public int getDeaths(LastWordsCause cause) {
		if (cause == null) {
			return 0;
		}
		
		return stats.getInt("Server.Causes." + cause.name() + ".Deaths", 0);
	}
	
	/**
	 * For example, 3 of 12 deaths gives 25.0. A zero total returns 0.0 instead of dividing, and a
	 * null cause counts as 0 deaths.
	 */
	public double getPercentage(LastWordsCause cause) {
		int total = getTotalDeaths();
		
		if (total <= 0) {
			return 0.0D;
		}
		
		return (getDeaths(cause) * 100.0D) / total;
	}
	
	public String getLastPlayer(LastWordsCause cause) {
		if (cause == null) {
			return "None";
		}
		
		return stats.getString("Server.Causes." + cause.name() + ".Last-Player", "None");
	}
	
	public String getLastMessage(LastWordsCause cause) {
		if (cause == null) {
			return "";
		}
		
		return stats.getString("Server.Causes." + cause.name() + ".Last-Message", "");
	}
	
	public String getLastTime(LastWordsCause cause) {
		if (cause == null) {
			return "Never";
		}
		
		return stats.getString("Server.Causes." + cause.name() + ".Last-Time", "Never");
	}
	
	/**
	 * Causes are scanned in enum order and a cause replaces the leader only when strictly ahead,
	 * so a tie goes to the earliest cause. The method returns null when no cause has a death.
	 */
	public LastWordsCause getMostCommonCause() {
		LastWordsCause topCause = null;
		int topDeaths = 0;
		
		for (LastWordsCause cause : LastWordsCause.values()) {
			int deaths = getDeaths(cause);
			
			if (deaths > topDeaths) {
				topDeaths = deaths;
				topCause = cause;
			}
		}
		
		return topCause;
	}
	
	public int getTrackedCauseCount() {
		int count = 0;
		
		for (LastWordsCause cause : LastWordsCause.values()) {
			if (getDeaths(cause) > 0) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Clearing Server drops every cause section; Total-Deaths is then put back at 0 so the key
	 * that setup created stays in the file.
	 */
	public void resetAllStats() {
		stats.set("Server", null);
		stats.set("Server.Total-Deaths", 0);
		save();
	}
	
	/**
	 * Only the cause section is removed and Total-Deaths keeps its value, so the remaining cause
	 * counts can add up to less than the total.
	 */
	public void resetCause(LastWordsCause cause) {
		if (cause == null) {
			return;
		}
		
		stats.set("Server.Causes." + cause.name(), null);
		save();
	}
	
	private String colour(String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}
}
