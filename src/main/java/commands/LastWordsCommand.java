/*
 * Handles /lw by reading the first argument as a subcommand and passing the work to the plugin's
 * managers and GUIs. Help and stats are open to every sender, toggle and deathmessages need
 * lastwords.toggle, and every later branch needs lastwords.admin. Message subcommands turn the
 * cause argument into an enum constant through parseCause and hand the rest to the death message
 * manager, which decides whether an index exists. Replies combine prefix() with literal text or
 * config strings, both passed through colour().
 * onCommand always returns true, so the server never prints its own usage line.
 */
package commands;

import death.DeathContext;
import death.LastWordsCause;

import java.util.Arrays;
import java.util.List;

import me.Ghoul.LastWords.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LastWordsCommand implements CommandExecutor {
	
	private final Main plugin;
	
	public LastWordsCommand(Main plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// No argument behaves like help.
		if (args.length == 0) {
			sendHelp(sender);
			return true;
		}
		
		// Lowercased once so the branches can compare with equals; the ignore-case checks on stats
		// and toggle give the same result.
		final String sub = args[0].toLowerCase();
		
		if (sub.equals("help")) {
			sendHelp(sender);
			return true;
		}

		// This check sits before the permission gate, so any player can open the stats GUI.
		if (sub.equalsIgnoreCase("stats")) {
			if (sender instanceof Player player) {
				plugin.getDeathStatsGUI().open(player);
			} else {
				sender.sendMessage(prefix() + " §cOnly players can open the stats GUI.");
			}
			return true;
		}
		
		if (sub.equalsIgnoreCase("toggle") || sub.equalsIgnoreCase("deathmessages")) {
			if (sender instanceof Player player) {
				
				// The player needs lastwords.toggle, and Player-Toggles.Death-Messages.Enabled
				// must be on (default true), before any setting changes.
				if (!player.hasPermission("lastwords.toggle")) {
					player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
							"Player-Toggles.Death-Messages.No-Permission",
							"&cYou do not have permission to toggle death messages."
					)));
					return true;
				}
				
				if (!plugin.getConfig().getBoolean("Player-Toggles.Death-Messages.Enabled", true)) {
					player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
							"Player-Toggles.Death-Messages.Toggle-Disabled",
							"&cDeath message toggles are disabled on this server."
					)));
					return true;
				}
				
				// A second argument sets the state outright: on or enable shows messages, off or
				// disable hides them. Any other word gets the usage line and changes nothing.
				if (args.length >= 2) {
					if (args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("enable")) {
						plugin.getPlayerSettingsManager().setDeathMessagesEnabled(player, true);
						player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
								"Player-Toggles.Death-Messages.Enabled-Message",
								"&aDeath messages are now visible."
						)));
						return true;
					}
					
					if (args[1].equalsIgnoreCase("off") || args[1].equalsIgnoreCase("disable")) {
						plugin.getPlayerSettingsManager().setDeathMessagesEnabled(player, false);
						player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
								"Player-Toggles.Death-Messages.Disabled-Message",
								"&cDeath messages are now hidden."
						)));
						return true;
					}
					
					player.sendMessage(prefix() + " §cUsage: /lw deathmessages <on|off>");
					return true;
				}
				
				// With no second argument the setting is flipped; the returned value is the new
				// state, and true means messages are now shown.
				boolean enabled = plugin.getPlayerSettingsManager().toggleDeathMessages(player);
				
				if (enabled) {
					player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
							"Player-Toggles.Death-Messages.Enabled-Message",
							"&aDeath messages are now visible."
					)));
				} else {
					player.sendMessage(prefix() + " " + colour(plugin.getConfig().getString(
							"Player-Toggles.Death-Messages.Disabled-Message",
							"&cDeath messages are now hidden."
					)));
				}
				
				return true;
			} else {
				sender.sendMessage(prefix() + " §cOnly players can use this command.");
				return true;
			}
		}
		
		// Every subcommand below is reached only by senders holding lastwords.admin.
		if (!sender.hasPermission("lastwords.admin")) {
			sender.sendMessage(colour(plugin.getConfig().getString("Formatting.No-Permission", "&cYou do not have permission.")));
			return true;
		}
		
		if (sub.equals("editor") || sub.equals("gui")) {

			if (sender instanceof Player player) {
				plugin.getMainEditorGUI().open(player);
			} else {
				sender.sendMessage(prefix() + colour(" &cOnly players can open the editor GUI."));
			}
			return true;
		}

		// Plugin data reloads first, then the webhook manager only when one exists. The reply
		// follows both calls without checking any result.
		if (sub.equals("reload")) {
			plugin.reloadLastWords();
			
			if (plugin.getDiscordWebhookManager() != null) {
				plugin.getDiscordWebhookManager().reload();
			}
			
			sender.sendMessage(prefix() + " " + colour(plugin.getConfig().getString("Formatting.Reloaded", "&aLastWords has been reloaded.")));
			return true;
		}
		
		if (sub.equals("causes")) {
			sendCauses(sender);
			return true;
		}
		
		if (sub.equals("test")) {
			handleTest(sender, args);
			return true;
		}
		
		if (sub.equals("list")) {
			handleList(sender, args);
			return true;
		}
		
		if (sub.equals("add")) {
			handleAdd(sender, args);
			return true;
		}
		
		if (sub.equals("remove")) {
			handleRemove(sender, args);
			return true;
		}
		
		if (sub.equals("set")) {
			handleSet(sender, args);
			return true;
		}
		
		// Unknown subcommands fall back to help.
		sendHelp(sender);
		return true;
	}
	
	private void handleTest(CommandSender sender, String[] args) {
		if (!(sender instanceof Player player)) {
			sender.sendMessage(prefix() + colour(" &cOnly players can test death messages."));
			return;
		}
		
		if (args.length < 2) {
			player.sendMessage(prefix() + colour(" &cUsage: /lw test <cause>"));
			return;
		}
		
		LastWordsCause cause = parseCause(args[1]);
		
		if (cause == null) {
			player.sendMessage(prefix() + colour(" &cUnknown death cause: &f" + args[1]));
			return;
		}
		
		// Builds a preview context holding only the player, the cause and the player's current
		// location; the five arguments in between are null.
		DeathContext context = new DeathContext(
				player,
				cause,
				null,
				null,
				null,
				null,
				null,
				player.getLocation()
		);
		
		// A null or blank result is reported as the cause having no messages.
		String message = plugin.getDeathMessageManager().getDeathMessage(context);
		
		if (message == null || message.isBlank()) {
			player.sendMessage(prefix() + colour(" &cNo messages found for &f" + cause.name()));
			return;
		}
		
		player.sendMessage(prefix() + colour(" &7Testing &f" + cause.name() + "&7:"));
		player.sendMessage(message);
	}
	
	private void handleList(CommandSender sender, String[] args) {
		if (args.length < 2) {
			sender.sendMessage(prefix() + colour(" &cUsage: /lw list <cause>"));
			return;
		}
		
		LastWordsCause cause = parseCause(args[1]);
		
		if (cause == null) {
			sender.sendMessage(prefix() + colour(" &cUnknown death cause: &f" + args[1]));
			return;
		}
		
		List<String> messages = plugin.getDeathMessageManager().getMessages(cause);
		
		if (messages.isEmpty()) {
			sender.sendMessage(prefix() + colour(" &cNo messages found for &f" + cause.name()));
			return;
		}
		
		sender.sendMessage(prefix() + colour(" &7Messages for &f" + cause.name() + "&7:"));
		
		// The shown numbers start at 1.
		for (int i = 0; i < messages.size(); i++) {
			sender.sendMessage(colour("&8" + (i + 1) + ". &r" + messages.get(i)));
		}
	}
	
	private void handleAdd(CommandSender sender, String[] args) {
		if (args.length < 3) {
			sender.sendMessage(prefix() + colour(" &cUsage: /lw add <cause> <message>"));
			return;
		}
		
		LastWordsCause cause = parseCause(args[1]);
		
		if (cause == null) {
			sender.sendMessage(prefix() + colour(" &cUnknown death cause: &f" + args[1]));
			return;
		}
		
		// Everything after the cause is joined with single spaces. For example, /lw add <cause>
		// &7fell off gives args [add, <cause>, &7fell, off] and stores "&7fell off".
		String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
		
		plugin.getDeathMessageManager().addMessage(cause, message);
		
		sender.sendMessage(prefix() + colour(" &aAdded message to &f" + cause.name() + "&a."));
	}
	
	private void handleRemove(CommandSender sender, String[] args) {
		if (args.length < 3) {
			sender.sendMessage(prefix() + colour(" &cUsage: /lw remove <cause> <index>"));
			return;
		}
		
		LastWordsCause cause = parseCause(args[1]);
		
		if (cause == null) {
			sender.sendMessage(prefix() + colour(" &cUnknown death cause: &f" + args[1]));
			return;
		}
		
		int index;
		
		try {
			// The typed number goes to removeMessage unchanged, and a false result from that call
			// is reported as a missing index.
			index = Integer.parseInt(args[2]);
		} catch (NumberFormatException ex) {
			sender.sendMessage(prefix() + colour(" &cIndex must be a number."));
			return;
		}
		
		boolean removed = plugin.getDeathMessageManager().removeMessage(cause, index);
		
		if (!removed) {
			sender.sendMessage(prefix() + colour(" &cNo message found at index &f" + index + "&c."));
			return;
		}
		
		sender.sendMessage(prefix() + colour(" &aRemoved message &f#" + index + " &afrom &f" + cause.name() + "&a."));
	}
	
	private void handleSet(CommandSender sender, String[] args) {
		// At least four arguments are needed, so the new message always has one word or more.
		if (args.length < 4) {
			sender.sendMessage(prefix() + colour(" &cUsage: /lw set <cause> <index> <message>"));
			return;
		}
		
		LastWordsCause cause = parseCause(args[1]);
		
		if (cause == null) {
			sender.sendMessage(prefix() + colour(" &cUnknown death cause: &f" + args[1]));
			return;
		}
		
		int index;
		
		try {
			index = Integer.parseInt(args[2]);
		} catch (NumberFormatException ex) {
			sender.sendMessage(prefix() + colour(" &cIndex must be a number."));
			return;
		}
		
		// Words from the fourth argument onward form the new text, joined as in handleAdd.
		String message = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
		
		boolean updated = plugin.getDeathMessageManager().setMessage(cause, index, message);
		
		if (!updated) {
			sender.sendMessage(prefix() + colour(" &cNo message found at index &f" + index + "&c."));
			return;
		}
		
		sender.sendMessage(prefix() + colour(" &aUpdated message &f#" + index + " &afor &f" + cause.name() + "&a."));
	}
	
	private void sendCauses(CommandSender sender) {
		sender.sendMessage(prefix() + colour(" &7Available death causes:"));
		
		StringBuilder builder = new StringBuilder();
		
		for (LastWordsCause cause : LastWordsCause.values()) {
			// A separator goes before every name except the first, which gives "A, B, C" with no
			// trailing comma.
			if (!builder.isEmpty()) {
				builder.append("&8, ");
			}
			
			builder.append("&f").append(cause.name());
		}
		
		sender.sendMessage(colour(builder.toString()));
	}
	
	private void sendHelp(CommandSender sender) {
		sender.sendMessage(colour("&8&m--------------------------------"));
		sender.sendMessage(colour("&c&lLastWords &7Commands"));
		sender.sendMessage(colour("&c/lw reload &8- &7Reload config and messages."));
		sender.sendMessage(colour("&c/lw causes &8- &7View all death causes."));
		sender.sendMessage(colour("&c/lw test <cause> &8- &7Preview a death message."));
		sender.sendMessage(colour("&c/lw list <cause> &8- &7List messages for a cause."));
		sender.sendMessage(colour("&c/lw add <cause> <message> &8- &7Add a message."));
		sender.sendMessage(colour("&c/lw editor &8- &7Open the LastWords GUI editor."));
		sender.sendMessage(colour("§c/lw toggle §7- Toggle public death messages in your chat."));
		sender.sendMessage(colour("§c/lw deathmessages <on|off> §7- Enable or disable public death messages."));
		sender.sendMessage(colour("&c/lw remove <cause> <index> &8- &7Remove a message."));
		sender.sendMessage(colour("&c/lw set <cause> <index> <message> &8- &7Edit a message."));
		sender.sendMessage(colour("&8&m--------------------------------"));
	}
	
	/**
	 * Returns null for blank input or an unrecognised name, so callers can echo the raw argument
	 * back.
	 */
	private LastWordsCause parseCause(String input) {
		if (input == null || input.isBlank()) {
			return null;
		}
		
		LastWordsCause cause = LastWordsCause.fromString(input);
		
		// fromString falls back to UNKNOWN, so only accept it when it was asked for by name
		if (cause == LastWordsCause.UNKNOWN) {
			if (input.equalsIgnoreCase("UNKNOWN")) {
				return LastWordsCause.UNKNOWN;
			}
			
			return null;
		}
		
		return cause;
	}
	
	/**
	 * Returns empty text when the prefix is disabled or blank; otherwise the coloured prefix ends
	 * with one space.
	 */
	public String prefix() {
		boolean enabled = plugin.getConfig().getBoolean("Formatting.Prefix-Enabled", true);
		
		if (!enabled) {
			return "";
		}
		
		String prefix = plugin.getConfig().getString("Formatting.Prefix", "&8[&cLW&8]");
		
		if (prefix == null || prefix.trim().isEmpty()) {
			return "";
		}
		
		return ChatColor.translateAlternateColorCodes('&', prefix) + " ";
	}
	
	/**
	 * A null message becomes empty text before the & codes are translated.
	 */
	private String colour(String message) {
		return ChatColor.translateAlternateColorCodes('&', message == null ? "" : message);
	}
}
