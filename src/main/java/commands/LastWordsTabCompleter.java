/*
 * Completes /lw: the first argument to the subcommands that start with what is typed, the second
 * to cause names for the message subcommands and to on/off for the toggles.
 */
package commands;

import death.LastWordsCause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class LastWordsTabCompleter implements TabCompleter {
	
	private static final List<String> SUBCOMMANDS = Arrays.asList(
			"help", "stats", "editor", "gui", "reload", "causes", "test", "list", "add", "remove", "set", "toggle", "deathmessages"
	);
	
	/**
	 * Subcommands whose second argument is a cause name; causes is not among them, so "lw causes
	 * x" gets no suggestions.
	 */
	private static final List<String> CAUSE_SUBCOMMANDS = Arrays.asList("test", "list", "add", "remove", "set");
	
	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (args.length == 1) {
			return matching(SUBCOMMANDS, args[0]);
		}
		
		if (args.length == 2) {
			String sub = args[0].toLowerCase();
			
			if (CAUSE_SUBCOMMANDS.contains(sub)) {
				List<String> causes = new ArrayList<>();
				
				// Names are read from the enum on each call and keep its order, which is why "ZO"
				// gives ZOMBIE before ZOGLIN.
				for (LastWordsCause cause : LastWordsCause.values()) {
					causes.add(cause.name());
				}
				
				return matching(causes, args[1]);
			}
			
			if (sub.equals("toggle") || sub.equals("deathmessages")) {
				return matching(Arrays.asList("on", "off"), args[1]);
			}
		}
		
		// Third and later arguments, and second arguments of other subcommands, get an empty list
		// rather than null, which Bukkit would take as a request to suggest player names.
		return new ArrayList<>();
	}
	
	private List<String> matching(List<String> options, String typed) {
		List<String> result = new ArrayList<>();
		
		for (String option : options) {
			// Both sides are lowercased, so "zo" and "ZO" match alike; an empty typed string
			// matches every option, which is how "lw toggle " offers on and off.
			if (option.toLowerCase().startsWith(typed.toLowerCase())) {
				result.add(option);
			}
		}
		
		return result;
	}
}
