/*
 * Shows a 27-slot menu asking a player to confirm deleting one death message of a cause, then
 * performs or cancels the removal. open records a per-player session (cause plus 1-based index)
 * keyed by UUID, and onClick reads that session to decide what slot 11 (confirm) or slot 15
 * (cancel) acts on; both clear it and return the player to the cause message menu. onClose drops
 * the session on the next tick unless the player is again looking at this menu.
 */
package gui;

import death.LastWordsCause;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ghoul.LastWords.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmRemoveGUI implements Listener {

    /**
     * Both handlers recognise this menu only by comparing the view title with this exact string.
     */
    private static final String TITLE = "§8Confirm Removal";

    private final Main plugin;
    /**
     * Holds at most one session per player; calling open again replaces the earlier entry.
     */
    private final Map<UUID, RemoveSession> sessions = new HashMap<>();

    public ConfirmRemoveGUI(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * index is 1-based, matching the number shown to the player; an out-of-range index still opens
     * the menu and stores a session, and removeMessage then decides what happens on confirm.
     */
    public void open(Player player, LastWordsCause cause, int index) {
        Inventory gui = Bukkit.createInventory(null, 27, TITLE);
        fill(gui);

        List<String> messages = plugin.getDeathMessageManager().getMessages(cause);
        String message = "Unknown";

        // With 3 messages, index 3 reads messages.get(2); index 0 or 4 leaves the text as
        // "Unknown".
        if (index > 0 && index <= messages.size()) {
            message = messages.get(index - 1);
        }

        gui.setItem(11, createItem(Material.LIME_DYE, "&aConfirm Remove", Arrays.asList(
                "&7Remove message &f#" + index,
                "&7from &f" + cause.name(),
                "",
                "&7Message:",
                "&f" + message,
                "",
                "&aClick to confirm."
        )));

        gui.setItem(13, createItem(Material.PAPER, "&fMessage #" + index, Arrays.asList(
                "&8" + cause.name(),
                "",
                "&7You are about to remove:",
                "&f" + message
        )));

        gui.setItem(15, createItem(Material.RED_DYE, "&cCancel", Arrays.asList(
                "&7Do not remove this message.",
                "",
                "&eClick to go back."
        )));

        // Stored before the inventory is shown so any click handled afterwards finds it.
        sessions.put(player.getUniqueId(), new RemoveSession(cause, index));
        player.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) {
            return;
        }

        // Cancels every click in this view, including the player's own inventory below, so no menu
        // item can be taken.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        RemoveSession session = sessions.get(player.getUniqueId());

        // No session, for example after onClose removed it, means there is nothing to confirm, so
        // the menu is just closed.
        if (session == null) {
            player.closeInventory();
            return;
        }

        // Raw slots 0 to 26 are the menu itself, so 11 and 15 are the Confirm and Cancel items
        // placed by open; all other slots do nothing.
        int slot = event.getRawSlot();

        if (slot == 11) {
            boolean removed = plugin.getDeathMessageManager().removeMessage(session.getCause(), session.getIndex());

            if (removed) {
                player.sendMessage(prefix() + " §aRemoved message §f#" + session.getIndex()
                        + " §afrom §f" + session.getCause().name() + "§a.");
            } else {
                player.sendMessage(prefix() + " §cCould not remove message §f#" + session.getIndex() + "§c.");
            }

            // The local session still holds the cause, so it can be reused after the map entry is
            // gone.
            sessions.remove(player.getUniqueId());
            plugin.getCauseMessageGUI().open(player, session.getCause());
            return;
        }

        if (slot == 15) {
            sessions.remove(player.getUniqueId());
            plugin.getCauseMessageGUI().open(player, session.getCause());
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        if (!event.getView().getTitle().equals(TITLE)) {
            return;
        }

        // Deferred one tick because the close event fires while the inventory is still changing;
        // if open was called again in between, the title still matches and the new session is
        // kept.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }

            if (!player.getOpenInventory().getTitle().equals(TITLE)) {
                sessions.remove(player.getUniqueId());
            }
        });
    }

    private void fill(Inventory gui) {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", Arrays.asList());

        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }
    }

    /**
     * Items whose meta is null come back as plain stacks without name or lore.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(colour(name));
        meta.setLore(colour(lore));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Reads Formatting.Prefix from config.yml, falling back to the built-in default when the key
     * is absent.
     */
    private String prefix() {
        return colour(plugin.getConfig().getString("Formatting.Prefix", "&8[&cLastWords&8]"));
    }

    private List<String> colour(List<String> input) {
        return input.stream()
                .map(this::colour)
                .toList();
    }

    private String colour(String input) {
        // A null input becomes an empty string; '&' codes are translated to colour codes.
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }

    /**
     * Immutable cause/index pair captured when the menu opens.
     */
    private static class RemoveSession {

        private final LastWordsCause cause;
        private final int index;

        public RemoveSession(LastWordsCause cause, int index) {
            this.cause = cause;
            this.index = index;
        }

        public LastWordsCause getCause() {
            return cause;
        }

        public int getIndex() {
            return index;
        }
    }
}
