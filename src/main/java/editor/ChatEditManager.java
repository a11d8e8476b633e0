/*
 * Turns a player's next chat line into a death-message edit. startAdd or startSet records a
 * pending session under the player's UUID and closes the open menu. onChat then consumes that
 * session on the player's next message, hands the text to the death message manager on the main
 * thread and reopens the cause's message menu. A player has at most one session, and starting
 * another replaces it.
 */
package editor;

import Types.EditType;

import death.LastWordsCause;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Ghoul.LastWords.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatEditManager implements Listener {

    private final Main plugin;
    /**
     * Pending edits by player UUID; an entry lives from startAdd or startSet until the player's
     * next chat message or cancel.
     */
    private final Map<UUID, EditSession> sessions = new ConcurrentHashMap<>();

    public ChatEditManager(Main plugin) {
        this.plugin = plugin;
    }

    public void startAdd(Player player, LastWordsCause cause) {
        // The ADD branch of onChat never reads the index, so -1 only fills the field.
        sessions.put(player.getUniqueId(), new EditSession(cause, EditType.ADD, -1));

        player.closeInventory();
        player.sendMessage(prefix() + " §7Type the new death message in chat.");
        player.sendMessage(prefix() + " §7Use placeholders like §f%player%§7, §f%killer%§7, §f%weapon%§7.");
        player.sendMessage(prefix() + " §7Type §ccancel §7to stop.");
    }

    public void startSet(Player player, LastWordsCause cause, int messageIndex) {
        // messageIndex is stored as given; CauseMessageGUI passes the 1-based number shown on the
        // item, e.g. 3 for "Message #3".
        sessions.put(player.getUniqueId(), new EditSession(cause, EditType.SET, messageIndex));

        player.closeInventory();
        player.sendMessage(prefix() + " §7Type the replacement message for §f" + cause.name() + " #" + messageIndex + "§7.");
        player.sendMessage(prefix() + " §7Type §ccancel §7to stop.");
    }

    public boolean isEditing(Player player) {
        return player != null && sessions.containsKey(player.getUniqueId());
    }

    public void cancel(Player player) {
        if (player == null) return;

        sessions.remove(player.getUniqueId());
        player.sendMessage(prefix() + " §cMessage editing cancelled.");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Removing before scheduling means the player's following chat line goes through normally,
        // even if the task has not run yet.
        EditSession session = sessions.remove(player.getUniqueId());
        if (session == null) return;

        event.setCancelled(true);

        String message = event.getMessage();

        // The chat event can fire off the main thread, so the manager and inventory work is
        // scheduled onto the server thread; by then the player may have left.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) return;

            // The comparison is case-insensitive but untrimmed: "CANCEL" cancels, "cancel " does
            // not.
            if (message.equalsIgnoreCase("cancel")) {
                player.sendMessage(prefix() + " §cMessage editing cancelled.");
                return;
            }

            // A line of only spaces counts as empty; the session is already gone, so the player
            // must click add or edit again.
            if (message.trim().isEmpty()) {
                player.sendMessage(prefix() + " §cMessage cannot be empty.");
                plugin.getCauseMessageGUI().open(player, session.getCause());
                return;
            }

            if (session.getType() == EditType.ADD) {
                plugin.getDeathMessageManager().addMessage(session.getCause(), message);
                player.sendMessage(prefix() + " §aAdded new message to §f" + session.getCause().name() + "§a.");
            } else if (session.getType() == EditType.SET) {
                boolean updated = plugin.getDeathMessageManager().setMessage(session.getCause(), session.getIndex(), message);

                if (updated) {
                    player.sendMessage(prefix() + " §aUpdated message §f#" + session.getIndex() + "§a.");
                } else {
                    player.sendMessage(prefix() + " §cCould not update that message. It may no longer exist.");
                }
            }

            plugin.getCauseMessageGUI().open(player, session.getCause());
        });
    }

    private String prefix() {
        return colour(plugin.getConfig().getString("Formatting.Prefix", "&8[&cLastWords&8]"));
    }

    private String colour(String message) {
        return ChatColor.translateAlternateColorCodes('&', message == null ? "" : message);
    }
}
