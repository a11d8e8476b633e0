/*
 * Builds the top-level editor menu, a 27-slot inventory with one button per death-cause category,
 * and routes clicks to the cause list for that category. The constructor fills categorySlots with
 * slot-to-category pairs, open places the matching buttons in those same slots, and onClick looks
 * up the clicked raw slot in the map to pick the category. The slot numbers in the constructor and
 * in open must be kept identical, or a button would open a different category than its label
 * shows.
 */
package gui;

import death.LastWordsCause.CauseCategory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ghoul.LastWords.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainEditorGUI implements Listener {

    /**
     * The click handler identifies this menu solely by this title string.
     */
    private static final String TITLE = "§8LastWords Editor";

    private final Main plugin;
    /**
     * Slot-to-category lookup used by onClick; slots 10 to 16 and 22 are the only buttons.
     */
    private final Map<Integer, CauseCategory> categorySlots = new HashMap<>();

    public MainEditorGUI(Main plugin) {
        this.plugin = plugin;

        // Each key must equal the slot where open places that category's item.
        categorySlots.put(10, CauseCategory.ENVIRONMENTAL);
        categorySlots.put(11, CauseCategory.EFFECT);
        categorySlots.put(12, CauseCategory.EXPLOSION);
        categorySlots.put(13, CauseCategory.MOB);
        categorySlots.put(14, CauseCategory.BOSS);
        categorySlots.put(15, CauseCategory.PVP);
        categorySlots.put(16, CauseCategory.PROJECTILE);
        categorySlots.put(22, CauseCategory.UNKNOWN);
    }

    public void open(Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, TITLE);
        // Filling runs first because it writes every slot; the buttons set afterwards overwrite
        // the filler in their slots.
        fill(gui);

        gui.setItem(10, createItem(Material.GRASS_BLOCK, "&aEnvironmental Deaths", Arrays.asList(
                "&7Fall, lava, cactus, void,",
                "&7fire, drowning and more.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(11, createItem(Material.POTION, "&dEffect Deaths", Arrays.asList(
                "&7Poison, wither, starvation",
                "&7and magic deaths.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(12, createItem(Material.TNT, "&eExplosion Deaths", Arrays.asList(
                "&7TNT, beds, creepers, anchors",
                "&7and generic explosions.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(13, createItem(Material.ZOMBIE_HEAD, "&2Mob Deaths", Arrays.asList(
                "&7Zombie, skeleton, witch,",
                "&7enderman and other mobs.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(14, createItem(Material.NETHER_STAR, "&5Boss Deaths", Arrays.asList(
                "&7Warden, Wither, Dragon",
                "&7and stronger enemies.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(15, createItem(Material.DIAMOND_SWORD, "&cPvP Deaths", Arrays.asList(
                "&7Melee, bow, trident, magic",
                "&7and player explosions.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(16, createItem(Material.ARROW, "&fProjectile Deaths", Arrays.asList(
                "&7Arrows, tridents, fireballs",
                "&7and other projectiles.",
                "",
                "&eClick to view causes."
        )));

        gui.setItem(22, createItem(Material.BARRIER, "&8Fallback / Unknown", Arrays.asList(
                "&7Unknown, custom and fallback",
                "&7death messages.",
                "",
                "&eClick to view causes."
        )));

        player.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getView().getTitle().equals(TITLE)) {
            return;
        }

        // Every click in this view is cancelled, including clicks in the player's own inventory,
        // so items cannot be moved.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Raw slots outside the map, such as filler panes or the player inventory at 27 and up,
        // give null and are ignored; raw slot 22 gives UNKNOWN.
        CauseCategory category = categorySlots.get(event.getRawSlot());

        if (category == null) {
            return;
        }

        // Opening the cause list replaces this inventory in the player's view.
        plugin.getCauseListGUI().open(player, category);
    }

    private void fill(Inventory gui) {
        // A single filler stack with a blank name and empty lore is placed in every slot.
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ", Arrays.asList());

        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }
    }

    /**
     * Items whose meta is null are returned without name or lore.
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
     * Colours each lore line; the stream's toList gives an unmodifiable list.
     */
    private List<String> colour(List<String> input) {
        return input.stream()
                .map(this::colour)
                .toList();
    }

    private String colour(String input) {
        // Null input is treated as an empty string before '&' codes are translated.
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }
}
