/*
 * Plugin entry point that wires the death message system, its editor menus, stats, Discord webhook
 * and player settings together. onEnable saves default files, loads messages.yml, builds every
 * component with a reference to this plugin, then registers listeners and the lastwords command
 * before printing a banner and starting metrics and an update check. The components reach one
 * another through the getters here, so GUI classes can open each other via the plugin object.
 * messages.yml is held separately from config.yml, and reloadLastWords refreshes both.
 */
package me.Ghoul.LastWords;

import Discord.DiscordWebhookManager;

import Stats.DeathStatsGUI;
import Stats.DeathStatsManager;

import commands.LastWordsCommand;
import commands.LastWordsTabCompleter;

import death.DeathListener;
import death.DeathMessageManager;
import death.LastWordsCause;

import editor.ChatEditManager;

import gui.CauseListGUI;
import gui.CauseMessageGUI;
import gui.ConfirmRemoveGUI;
import gui.MainEditorGUI;

import java.io.File;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import utils.PlayerSettingsManager;
import utils.updatechecker;

public class Main extends JavaPlugin {

    /**
     * Assigned in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static Main instance;

    /**
     * Public and static; used to prefix the update-check console lines.
     */
    public static String prefix = ChatColor.WHITE + "[" + ChatColor.AQUA + "Lw" + ChatColor.WHITE + "]";

    private File messagesFile;
    private FileConfiguration messagesConfig;

    private DeathMessageManager deathMessageManager;

    private MainEditorGUI mainEditorGUI;
    private ConfirmRemoveGUI confirmRemoveGUI;
    private CauseListGUI causeListGUI;
    private CauseMessageGUI causeMessageGUI;
    private ChatEditManager chatEditManager;

    private DeathStatsManager deathStatsManager;
    private DeathStatsGUI deathStatsGUI;

    private DiscordWebhookManager discordWebhookManager;
    private PlayerSettingsManager playerSettingsManager;

    @Override
    public void onEnable() {
        // Set first so any component built below can already reach the plugin through getInstance.
        instance = this;

        // Writes the bundled config.yml to the data folder only when no file exists there.
        saveDefaultConfig();

        // messages.yml is loaded before any component is constructed, so getMessagesConfig is
        // non-null while they are being built.
        setupMessagesFile();

        deathMessageManager = new DeathMessageManager(this);

        mainEditorGUI = new MainEditorGUI(this);
        causeListGUI = new CauseListGUI(this);
        causeMessageGUI = new CauseMessageGUI(this);
        playerSettingsManager = new PlayerSettingsManager(this);

        confirmRemoveGUI = new ConfirmRemoveGUI(this);
        chatEditManager = new ChatEditManager(this);

        deathStatsManager = new DeathStatsManager(this);
        deathStatsGUI = new DeathStatsGUI(this);

        discordWebhookManager = new DiscordWebhookManager(this);
        // The webhook manager is reloaded right after construction, before any listener is
        // registered.
        discordWebhookManager.reload();

        // The stats menu is registered here rather than in registerListeners.
        getServer().getPluginManager().registerEvents(deathStatsGUI, this);

        // Must run after every GUI field above is assigned, since registerListeners passes those
        // fields to the plugin manager.
        registerListeners();
        registerCommands();

        sendStartupBanner();

        getLogger().info("Loaded " + LastWordsCause.values().length + " death causes.");

        // ─── Metrics ───
        int pluginId = 31574;
        // Starts bStats metrics using the plugin id above.
        new Metrics(this, pluginId);

        // ─── Update Checker ───
        new updatechecker(this, 135578).getVersion(version -> {
            // Case-insensitive exact comparison with the fetched version, so any difference, newer
            // or older, is reported as out of date.
            if (getDescription().getVersion().equalsIgnoreCase(version)) {
            	Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GOLD + "[---------------------------]");
				Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.AQUA + " ");
				Bukkit.getConsoleSender().sendMessage(prefix + " " + ChatColor.GRAY + "[" + ChatColor.GREEN + "SUCCESS" + ChatColor.GRAY + "] " + ChatColor.GOLD + getName() + ChatColor.AQUA + " Is Up To Date!");
				Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.AQUA + " ");
				Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GOLD + "[---------------------------]");
            } else {
            	 Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GOLD + "[---------------------------]");
 				Bukkit.getConsoleSender().sendMessage(prefix + " " + ChatColor.GRAY + "[" + ChatColor.RED + "ERROR" + ChatColor.GRAY + "] " + ChatColor.GOLD + getName() + ChatColor.AQUA + " Is Out Of Date! Please Update");
 				Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GOLD + "[---------------------------]");
            }
        });
    }

    @Override
    public void onDisable() {
        getLogger().info("LastWords has been disabled.");
    }

    private String getPluginVersion() {
        return getDescription().getVersion();
    }

    private void sendStartupBanner() {
        Bukkit.getConsoleSender().sendMessage("§8");
        Bukkit.getConsoleSender().sendMessage("§8      ☠  §b§lLASTWORDS §8☠");
        Bukkit.getConsoleSender().sendMessage("§8");
        Bukkit.getConsoleSender().sendMessage("§8");
        Bukkit.getConsoleSender().sendMessage("§3        ██╗     ██╗    ██╗");
        Bukkit.getConsoleSender().sendMessage("§b        ██║     ██║    ██║");
        Bukkit.getConsoleSender().sendMessage("§b        ██║     ██║ █╗ ██║");
        Bukkit.getConsoleSender().sendMessage("§3        ██║     ██║███╗██║");
        Bukkit.getConsoleSender().sendMessage("§3        ███████╗╚███╔███╔╝");
        Bukkit.getConsoleSender().sendMessage("§8        ╚══════╝ ╚══╝╚══╝ ");
        Bukkit.getConsoleSender().sendMessage("§8");
        Bukkit.getConsoleSender().sendMessage("§8");
        Bukkit.getConsoleSender().sendMessage("§b  Plugin: §f" + getName() + " §8| §bVersion: §f" + getPluginVersion());
        Bukkit.getConsoleSender().sendMessage("§b  Author: §fSampleDev");
        Bukkit.getConsoleSender().sendMessage("§b  Status: §aEnabled successfully");
        Bukkit.getConsoleSender().sendMessage("§8");
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);

        getServer().getPluginManager().registerEvents(mainEditorGUI, this);
        getServer().getPluginManager().registerEvents(causeListGUI, this);
        getServer().getPluginManager().registerEvents(causeMessageGUI, this);
        getServer().getPluginManager().registerEvents(chatEditManager, this);
        getServer().getPluginManager().registerEvents(confirmRemoveGUI, this);
    }

    private void registerCommands() {
        // getCommand returns null when the command is not declared in plugin.yml; in that case no
        // executor or tab completer is set and only a warning is logged.
        if (getCommand("lastwords") == null) {
            getLogger().warning("Command 'lastwords' was not found in plugin.yml.");
            return;
        }

        getCommand("lastwords").setExecutor(new LastWordsCommand(this));
        getCommand("lastwords").setTabCompleter(new LastWordsTabCompleter());
    }

    /**
     * Creates the data folder if needed and copies the bundled messages.yml only when absent
     * (false means an existing file is never overwritten), then loads it.
     */
    private void setupMessagesFile() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        messagesFile = new File(getDataFolder(), "messages.yml");

        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }

        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * Reloads config.yml and messages.yml; an existing DeathMessageManager is kept, and a new one
     * is built only if none exists yet.
     */
    public void reloadLastWords() {
        reloadConfig();
        reloadMessagesFile();

        if (deathMessageManager == null) {
            deathMessageManager = new DeathMessageManager(this);
        }

        if (getPlayerSettingsManager() != null) {
            getPlayerSettingsManager().reload();
        }
    }

    public void reloadMessagesFile() {
        // Rebuilds the file path if setup never ran, then always reloads the configuration from
        // disk.
        if (messagesFile == null) {
            messagesFile = new File(getDataFolder(), "messages.yml");
        }

        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public void saveMessagesFile() {
        // Does nothing before messages.yml has been set up; save errors are logged rather than
        // thrown.
        if (messagesConfig == null || messagesFile == null) {
            return;
        }

        try {
            messagesConfig.save(messagesFile);
        } catch (Exception ex) {
            getLogger().severe("Could not save messages.yml");
            ex.printStackTrace();
        }
    }

    public static Main getInstance() {
        return instance;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public DeathMessageManager getDeathMessageManager() {
        return deathMessageManager;
    }

    public ConfirmRemoveGUI getConfirmRemoveGUI() {
        return confirmRemoveGUI;
    }

    public DiscordWebhookManager getDiscordWebhookManager() {
        return discordWebhookManager;
    }

    public DeathStatsManager getDeathStatsManager() {
        return deathStatsManager;
    }

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public DeathStatsGUI getDeathStatsGUI() {
        return deathStatsGUI;
    }

    public MainEditorGUI getMainEditorGUI() {
    	return mainEditorGUI;
    }
    
    public CauseListGUI getCauseListGUI() {
    	return causeListGUI;
    }
    
    public CauseMessageGUI getCauseMessageGUI() {
    	return causeMessageGUI;
    }
    
    public ChatEditManager getChatEditManager() {
    	return chatEditManager;
    }
}
