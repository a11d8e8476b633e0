/*
 * Shows one category's death causes as icons in a 54-slot chest menu and routes clicks on them.
 * Left-click opens CauseMessageGUI for that cause, right-click lists its messages in chat,
 * shift-click previews one, and slot 49 returns to the main editor. open records which slot holds
 * which cause for each player, onClick reads that map, and onClose drops it. Menus are recognised
 * only by their title prefix.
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

public class CauseListGUI implements Listener {

    /**
     * Shares "§8LastWords" with CauseMessageGUI's prefix but differs at the next character, so
     * neither listener claims the other's menu.
     */
    private static final String TITLE_PREFIX = "§8LastWords: ";
    private final Main plugin;
    /**
     * Per-player slot-to-cause map for the menu that is currently open; cleared on close.
     */
    private final Map<UUID, Map<Integer, LastWordsCause>> openCauseSlots = new HashMap<>();

    public CauseListGUI(Main plugin) {
        this.plugin = plugin;
    }

    public void open(Player player, LastWordsCause.CauseCategory category) {
        Inventory gui = Bukkit.createInventory(null, 54, TITLE_PREFIX + formatCategory(category));
        fill(gui);

        // Causes fill slots 0 to 44 in enum declaration order, skipping other categories; a
        // category with more than 45 causes shows only the first 45.
        int slot = 0;
        Map<Integer, LastWordsCause> slotMap = new HashMap<>();

        for (LastWordsCause cause : LastWordsCause.values()) {
            if (cause.getCategory() != category) continue;
            if (slot >= 45) break;

            gui.setItem(slot, createCauseItem(cause));
            slotMap.put(slot, cause);
            slot++;
        }

        gui.setItem(49, createItem(Material.ARROW, "&cBack", Arrays.asList(
                "&7Return to the main editor."
        )));

        openCauseSlots.put(player.getUniqueId(), slotMap);
        player.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;

        // Every click in a matching view is cancelled, including clicks in the player's own
        // inventory below, so no item can be taken or moved.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Checked before the slot map; 49 is never a cause slot because causes stop at 44.
        if (event.getRawSlot() == 49) {
            plugin.getMainEditorGUI().open(player);
            return;
        }

        Map<Integer, LastWordsCause> slotMap = openCauseSlots.get(player.getUniqueId());
        if (slotMap == null) return;

        // Filler panes, empty cells and lower-inventory raw slots (54 and up) have no entry and
        // are ignored.
        LastWordsCause cause = slotMap.get(event.getRawSlot());
        if (cause == null) return;

        ClickType click = event.getClick();

        // Shift is tested first because a shift-left click also reports isLeftClick; in any other
        // order a shift-click would open the editor.
        if (click.isShiftClick()) {
            testMessage(player, cause);
            return;
        }

        if (click.isRightClick()) {
            listMessages(player, cause);
            return;
        }

        if (click.isLeftClick()) {
            plugin.getCauseMessageGUI().open(player, cause);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;

        // Also runs when another menu replaces this one, e.g. on Back, so the map never outlives
        // the view.
        openCauseSlots.remove(player.getUniqueId());
    }

    private void testMessage(Player player, LastWordsCause cause) {
        // Only the player, the cause and the player's location are supplied; the other five
        // arguments are null.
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

        String message = plugin.getDeathMessageManager().getDeathMessage(context);

        player.closeInventory();

        // A null or blank result is reported as the cause having no messages.
        if (message == null || message.isBlank()) {
            player.sendMessage(prefix() + " §cNo messages found for §f" + cause.name() + "§c.");
            return;
        }

        player.sendMessage(prefix() + " §7Testing §f" + cause.name() + "§7:");
        player.sendMessage(message);
    }

    private void listMessages(Player player, LastWordsCause cause) {
        List<String> messages = plugin.getDeathMessageManager().getMessages(cause);
        player.closeInventory();

        if (messages.isEmpty()) {
            player.sendMessage(prefix() + " §cNo messages found for §f" + cause.name() + "§c.");
            return;
        }

        player.sendMessage(prefix() + " §7Messages for §f" + cause.name() + "§7:");

        for (int i = 0; i < messages.size(); i++) {
            // Numbering starts at 1, and &r resets the grey number colour before the message; the
            // whole line is translated, so &-codes stored in a message show as colour.
            player.sendMessage(colour("&8" + (i + 1) + ". &r" + messages.get(i)));
        }
    }

    private ItemStack createCauseItem(LastWordsCause cause) {
        int count = plugin.getDeathMessageManager().getMessageCount(cause);

        return createItem(getMaterial(cause), "&c" + cause.getDisplayName(), Arrays.asList(
                "&8" + cause.name(),
                "",
                "&7Messages: &f" + count,
                "&7Category: &f" + formatCategory(cause.getCategory()),
                "",
                "&eLeft-click &7to edit messages.",
                "&eRight-click &7to list messages in chat.",
                "&eShift-click &7to test a random message."
        ));
    }

    private Material getMaterial(LastWordsCause cause) {
        // The icon depends only on the category; any category not listed gets a barrier.
        return switch (cause.getCategory()) {
            case ENVIRONMENTAL -> Material.GRASS_BLOCK;
            case EFFECT -> Material.POTION;
            case EXPLOSION -> Material.TNT;
            case MOB -> Material.ZOMBIE_HEAD;
            case BOSS -> Material.NETHER_STAR;
            case PVP -> Material.DIAMOND_SWORD;
            case PROJECTILE -> Material.ARROW;
            default -> Material.BARRIER;
        };
    }

    private void fill(Inventory inventory) {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", Arrays.asList());
        // Only the bottom row, 45 to 53, is filled, leaving 0 to 44 free for cause icons.
        for (int i = 45; i < inventory.getSize(); i++) inventory.setItem(i, filler);
    }

    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Meta can be null, e.g. for air; the item is then returned unnamed.
        if (meta == null) return item;

        meta.setDisplayName(colour(name));
        meta.setLore(colour(lore));
        // Hides attribute lines such as the diamond sword's attack stats.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);

        item.setItemMeta(meta);
        return item;
    }

    private String formatCategory(LastWordsCause.CauseCategory category) {
        if (category == null) return "Unknown";

        // e.g. ENVIRONMENTAL becomes "environmental", then "Environmental"; underscores become
        // spaces, each word is capitalised, and blank pieces from repeated underscores are
        // dropped.
        String raw = category.name().toLowerCase().replace("_", " ");
        String[] parts = raw.split(" ");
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
