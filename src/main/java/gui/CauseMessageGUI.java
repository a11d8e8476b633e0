/*
 * Lists one death cause's messages in a 54-slot menu and turns clicks into actions. Message items
 * start a chat edit or open ConfirmRemoveGUI, and the bottom buttons go back, add a message,
 * preview a random one, list all in chat or close. open stores, for each player, the cause and a
 * map from slot to message number. onClick reads both, and onClose clears them, so clicks act only
 * while the view is open.
 */
package gui;

import death.DeathContext;
import death.LastWordsCause;

import java.util.ArrayList;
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
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CauseMessageGUI implements Listener {

    /**
     * Differs from CauseListGUI's prefix right after "§8LastWords", so each listener handles only
     * its own menu.
     */
    private static final String TITLE_PREFIX = "§8LastWords Edit: ";
    private final Main plugin;
    /**
     * The cause behind each player's open menu; the buttons need it even when the cause has no
     * messages.
     */
    private final Map<UUID, LastWordsCause> openCauses = new HashMap<>();
    /**
     * Per-player map from inventory slot to 1-based message number.
     */
    private final Map<UUID, Map<Integer, Integer>> openMessageSlots = new HashMap<>();

    /**
     * Seven columns by three rows inside the border, giving 21 positions, so at most 21 messages
     * are shown.
     */
    private final List<Integer> messageSlots = Arrays.asList(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    );

    public CauseMessageGUI(Main plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, LastWordsCause cause) {
        Inventory gui = Bukkit.createInventory(null, 54, TITLE_PREFIX + cause.name());
        fill(gui);

        List<String> messages = plugin.getDeathMessageManager().getMessages(cause);
        Map<Integer, Integer> slotMap = new HashMap<>();

        // Message i goes to the i-th position; e.g. i = 7 lands in slot 19 as "Message #8".
        // Messages past the 21st are left out of the menu but still count in the header and appear
        // in the chat list.
        for (int i = 0; i < messages.size() && i < messageSlots.size(); i++) {
            int slot = messageSlots.get(i);
            int messageNumber = i + 1;

            gui.setItem(slot, createMessageItem(cause, messageNumber, messages.get(i)));
            slotMap.put(slot, messageNumber);
        }

        // The header count is the full list size, so it can exceed the 21 items shown.
        gui.setItem(4, createItem(Material.NAME_TAG, "&c" + cause.getDisplayName(), Arrays.asList(
                "&8" + cause.name(),
                "",
                "&7Messages: &f" + messages.size(),
                "&7Category: &f" + formatEnum(cause.getCategory().name()),
                "",
                "&7Manage this death cause below."
        )));

        gui.setItem(45, createItem(Material.ARROW, "&cBack", Arrays.asList(
                "&7Return to the cause list."
        )));

        gui.setItem(48, createItem(Material.LIME_DYE, "&aAdd Message", Arrays.asList(
                "&7Add a new random message",
                "&7for this death cause.",
                "",
                "&eClick to type in chat."
        )));

        gui.setItem(49, createItem(Material.ENDER_EYE, "&eTest Random Message", Arrays.asList(
                "&7Preview one random message",
                "&7as if you died this way.",
                "",
                "&eClick to test."
        )));

        gui.setItem(50, createItem(Material.BOOK, "&bList In Chat", Arrays.asList(
                "&7Print all messages for",
                "&7this cause into chat.",
                "",
                "&eClick to list."
        )));

        gui.setItem(53, createItem(Material.BARRIER, "&cClose", Arrays.asList(
                "&7Close this menu."
        )));

        // onClick resolves the cause and message number from these two entries.
        openCauses.put(player.getUniqueId(), cause);
        openMessageSlots.put(player.getUniqueId(), slotMap);

        player.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        int slot = event.getRawSlot();
        // Raw slots at or above the top size (54) belong to the player's own inventory; they are
        // cancelled above but otherwise ignored.
        if (slot >= event.getView().getTopInventory().getSize()) return;

        LastWordsCause cause = openCauses.get(player.getUniqueId());
        if (cause == null) return;

        // Fixed buttons are checked before message slots; none of 45, 48, 49, 50 or 53 is among
        // messageSlots.
        if (slot == 45) {
            plugin.getCauseListGUI().open(player, cause.getCategory());
            return;
        }

        if (slot == 48) {
            plugin.getChatEditManager().startAdd(player, cause);
            return;
        }

        if (slot == 49) {
            testMessage(player, cause);
            return;
        }

        if (slot == 50) {
            listMessages(player, cause);
            return;
        }

        if (slot == 53) {
            player.closeInventory();
            return;
        }

        Map<Integer, Integer> slotMap = openMessageSlots.get(player.getUniqueId());
        if (slotMap == null) return;

        Integer messageNumber = slotMap.get(slot);
        // Border panes and unused message positions have no entry.
        if (messageNumber == null) return;

        ClickType click = event.getClick();

        // A shift-left click also counts as a left click, so it edits too; the number passed is
        // the 1-based label, e.g. 3 for "Message #3".
        if (click.isLeftClick()) {
            plugin.getChatEditManager().startSet(player, cause, messageNumber);
            return;
        }

        if (click.isRightClick()) {
            plugin.getConfirmRemoveGUI().open(player, cause, messageNumber);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;

        // Both maps are cleared together, so onClick ignores any later click from this player
        // until the menu is opened again.
        openCauses.remove(player.getUniqueId());
        openMessageSlots.remove(player.getUniqueId());
    }

    private void testMessage(Player player, LastWordsCause cause) {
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

        // Unlike CauseListGUI's preview, the menu is not closed here.
        String message = plugin.getDeathMessageManager().getDeathMessage(context);

        if (message == null || message.isBlank()) {
            player.sendMessage(prefix() + " §cNo messages found for §f" + cause.name() + "§c.");
            return;
        }

        player.sendMessage(prefix() + " §7Testing §f" + cause.name() + "§7:");
        player.sendMessage(message);
    }

    private void listMessages(Player player, LastWordsCause cause) {
        List<String> messages = plugin.getDeathMessageManager().getMessages(cause);

        if (messages.isEmpty()) {
            player.sendMessage(prefix() + " §cNo messages found for §f" + cause.name() + "§c.");
            return;
        }

        player.sendMessage(prefix() + " §7Messages for §f" + cause.name() + "§7:");

        for (int i = 0; i < messages.size(); i++) {
            // Numbered from 1 to match the "Message #" labels in the menu.
            player.sendMessage(colour("&8" + (i + 1) + ". &r" + messages.get(i)));
        }
    }

    private ItemStack createMessageItem(LastWordsCause cause, int messageNumber, String message) {
        List<String> lore = new ArrayList<>();
        lore.add("&8" + cause.name());
        lore.add("");
        lore.add("&7Current message:");
        lore.add("&f" + message);
        lore.add("");
        lore.add("&eLeft-click &7to edit.");
        lore.add("&cRight-click &7to remove.");

        return createItem(Material.PAPER, "&fMessage #" + messageNumber, lore);
    }

    private void fill(Inventory inventory) {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", Arrays.asList());

        // Every slot gets a pane first; open then overwrites the message positions, header and
        // buttons.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        meta.setDisplayName(colour(name));
        meta.setLore(colour(lore));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        item.setItemMeta(meta);
        return item;
    }

    private String formatEnum(String value) {
        if (value == null || value.isBlank()) return "Unknown";

        // e.g. "ENVIRONMENTAL" becomes "Environmental"; blank pieces from repeated underscores are
        // dropped, and a null or blank value gives "Unknown".
        String[] parts = value.toLowerCase().split("_");
        List<String> formatted = new ArrayList<>();

        for (String part : parts) {
            if (!part.isBlank()) {
                formatted.add(Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
        }

        return String.join(" ", formatted);
    }

    private String prefix() {
        return colour(plugin.getConfig().getString("Formatting.Prefix", "&8[&cLastWords&8]"));
    }

    private List<String> colour(List<String> input) {
        return input.stream().map(this::colour).toList();
    }

    private String colour(String input) {
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }
}
