/*
 * Builds a paged, read-only chest menu with one icon per death cause, showing server-wide death
 * statistics, and handles its page buttons. `open` clamps the page, records it per player in
 * `pages`, and fills the 54-slot inventory. The top five rows hold cause icons and the bottom row
 * holds the previous, overview and next controls. `onClick` finds the menu by its title prefix,
 * cancels every click in it, and reads the stored page back to move one page forward or back.
 * Per-cause counts, percentages and last-death details come from the plugin's death stats manager;
 * message counts come from its death message manager.
 */
package Stats;

import death.LastWordsCause;

import java.text.DecimalFormat;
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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DeathStatsGUI implements Listener
{
    private final Main plugin;

    /**
     * Current page for each player who has opened the menu. `open` writes it and `onClick` reads
     * it, so the buttons step from the page that was last shown.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();

    /**
     * `onClick` matches on this as a prefix, because `open` appends a page counter to the real
     * title.
     */
    private static final String TITLE = "§8LastWords Death Stats";
    /**
     * Fills slots 0–44, the top five rows of the 54-slot inventory, leaving the bottom row (45–53)
     * for the controls.
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Keeps one decimal place, so 12.345 renders as "12.3".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("0.0");

    public DeathStatsGUI(Main plugin)
    {
        this.plugin = plugin;
    }

    public void open(Player player)
    {
        open(player, 0);
    }

    /**
     * Pages are zero-based here but shown one-based in the title. An out-of-range page is clamped
     * rather than rejected.
     */
    public void open(Player player, int page)
    {
        List<LastWordsCause> causes = Arrays.asList(LastWordsCause.values());

        // Index of the last page. With 100 causes, 99 / 45 = 2, so pages 0–2 exist and the title
        // reads "1/3". With no causes, Java's truncating division gives 0 and `max` keeps it at 0.
        int maxPage = Math.max(0, (causes.size() - 1) / ITEMS_PER_PAGE);

        if (page < 0)
        {
            page = 0;
        }

        if (page > maxPage)
        {
            page = maxPage;
        }

        // Stored before the inventory opens so a click on this view sees the clamped page, not the
        // requested one.
        pages.put(player.getUniqueId(), page);

        Inventory inv = Bukkit.createInventory(null,
                54,
                TITLE + " §7(" + (page + 1) + "/" + (maxPage + 1) + ")");

        int start = page * ITEMS_PER_PAGE;

        // Stops early on the last page, leaving the remaining top slots empty.
        for (int slot = 0; slot < ITEMS_PER_PAGE; slot++)
        {
            int index = start + slot;

            if (index >= causes.size())
            {
                break;
            }

            LastWordsCause cause = causes.get(index);

            inv.setItem(slot, createCauseItem(cause));
        }

        // Slots 45 and 53 are the button positions `onClick` checks. Moving either button means
        // changing both places.
        inv.setItem(45, createButton(
                Material.ARROW,
                "§ePrevious Page",
                Arrays.asList("§7Go back one page.")
        ));

        // The overview book sits in the middle of the control row and has no click action.
        inv.setItem(49, createOverviewItem());

        inv.setItem(53, createButton(
                Material.ARROW,
                "§eNext Page",
                Arrays.asList("§7Go forward one page.")
        ));

        player.openInventory(inv);
    }

    /**
     * Returns a bare icon if the item has no meta. Otherwise the lore lists the internal cause
     * name, the counts, the percentage, the message pool size and the category. Last-death details
     * appear only when the cause has at least one death.
     */
    private ItemStack createCauseItem(LastWordsCause cause)
    {
        ItemStack item = new ItemStack(getIcon(cause));

        ItemMeta meta = item.getItemMeta();

        if (meta == null)
        {
            return item;
        }

        int deaths = plugin.getDeathStatsManager().getDeaths(cause);
        double percent = plugin.getDeathStatsManager().getPercentage(cause);

        String lastPlayer = plugin.getDeathStatsManager().getLastPlayer(cause);
        String lastTime = plugin.getDeathStatsManager().getLastTime(cause);
        String lastMessage = plugin.getDeathStatsManager().getLastMessage(cause);

        // The category colour is applied before the bold code so the name takes that colour.
        meta.setDisplayName(getCategoryColor(cause)
                + "§l"
                + cause.getDisplayName());

        List<String> lore = new ArrayList<>();

        lore.add("§8" + cause.name());
        lore.add("");
        lore.add("§7Total Deaths: §c" + formatNumber(deaths));
        lore.add("§7Server Percentage: §f" + percentFormat.format(percent) + "%");
        lore.add("§7Message Pool: §e" + getMessagePoolSize(cause));
        lore.add("§7Category: " + getCategoryColor(cause) + formatCategory(cause));
        lore.add("");

        if (deaths > 0)
        {
            lore.add("§7Most Recent Victim: §f" + lastPlayer);
            lore.add("§7Last Death: §f" + lastTime);

            // The stored message may carry '&' colour codes. They are first turned into real codes
            // so that `stripColor` can remove them. The text is then wrapped to 34 characters per
            // lore line so the tooltip stays narrow.
            if (lastMessage != null && !lastMessage.isEmpty())
            {
                lore.add("");
                lore.add("§7LastWords:");

                String stripped = ChatColor.stripColor(
                        ChatColor.translateAlternateColorCodes('&', lastMessage)
                );

                for (String line : wrap(stripped, 34))
                {
                    lore.add("§8» §f" + line);
                }
            }
        }
        else
        {
            lore.add("§8Nobody has died this way yet.");
        }

        meta.setLore(lore);

        // Hides attribute, enchantment and extra tooltip lines so only the custom lore shows under
        // icons such as swords or potions.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * The manager supplies the totals. The tracked count is shown against the full number of enum
     * causes, for example "12/80".
     */
    private ItemStack createOverviewItem()
    {
        ItemStack item = new ItemStack(Material.BOOK);

        ItemMeta meta = item.getItemMeta();

        if (meta == null)
        {
            return item;
        }

        int totalDeaths = plugin.getDeathStatsManager().getTotalDeaths();
        int trackedCauses = plugin.getDeathStatsManager().getTrackedCauseCount();

        LastWordsCause topCause =
                plugin.getDeathStatsManager().getMostCommonCause();

        meta.setDisplayName("§c§lServer Death Overview");

        List<String> lore = new ArrayList<>();

        lore.add("§8Global LastWords statistics");
        lore.add("");

        lore.add("§7Total Server Deaths: §c" + formatNumber(totalDeaths));

        lore.add("§7Tracked Causes: §e"
                + trackedCauses
                + "§7/§e"
                + LastWordsCause.values().length);

        // `topCause` is null-checked so the line can fall back to "None yet".
        if (topCause != null)
        {
            lore.add("§7Most Common Cause: §f" + topCause.getDisplayName());

            lore.add("§7Most Common Deaths: §c"
                    + formatNumber(
                    plugin.getDeathStatsManager().getDeaths(topCause)
            ));
        }
        else
        {
            lore.add("§7Most Common Cause: §8None yet");
        }

        lore.add("");
        lore.add("§7Every icon shows server-wide deaths");
        lore.add("§7for that specific death cause.");

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Generic named item with fixed lore. If no meta is available, it returns the plain material.
     */
    private ItemStack createButton(Material material,
                                   String name,
                                   List<String> lore)
    {
        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();

        if (meta == null)
        {
            return item;
        }

        meta.setDisplayName(name);
        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Cancels every click while a view with the menu title is open before any slot checks. This
     * also blocks clicks in the player's own inventory below the menu, so items cannot be moved in
     * or out.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event)
    {
        if (event.getView() == null)
        {
            return;
        }

        if (!event.getView().getTitle().startsWith(TITLE))
        {
            return;
        }

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player))
        {
            return;
        }

        // Raw slots at or above the top inventory size belong to the player's inventory; negative
        // values come from clicks outside the window. Neither leads to navigation.
        int slot = event.getRawSlot();

        if (slot < 0 || slot >= event.getView().getTopInventory().getSize())
        {
            return;
        }

        // Defaults to the first page if no page was recorded for this player.
        int currentPage = pages.getOrDefault(player.getUniqueId(), 0);

        // Must use the same formula as in `open`, or the next button would disagree with the page
        // clamping there.
        int maxPage = Math.max(0,
                (LastWordsCause.values().length - 1) / ITEMS_PER_PAGE);

        // At the boundaries a chat message is sent instead of reopening the menu. Otherwise `open`
        // rebuilds the whole inventory for the new page and stores it.
        if (slot == 45)
        {
            if (currentPage <= 0)
            {
                player.sendMessage("§cYou are already on the first page.");
                return;
            }

            open(player, currentPage - 1);

            return;
        }

        if (slot == 53)
        {
            if (currentPage >= maxPage)
            {
                player.sendMessage("§cYou are already on the last page.");
                return;
            }

            open(player, currentPage + 1);
        }
    }

    /**
     * Counts the configured messages for a cause. It returns 0 when either the message manager or
     * its list is null, so the lore line always has a number.
     */
    private int getMessagePoolSize(LastWordsCause cause)
    {
        if (plugin.getDeathMessageManager() == null)
        {
            return 0;
        }

        List<String> messages =
                plugin.getDeathMessageManager().getMessages(cause);

        if (messages == null)
        {
            return 0;
        }

        return messages.size();
    }

    /**
     * Chooses a colour by the category's upper-cased name. A null cause, a null category or any
     * unlisted name gets the default colour.
     */
    private String getCategoryColor(LastWordsCause cause)
    {
        if (cause == null || cause.getCategory() == null)
        {
            return "§7";
        }

        switch (cause.getCategory().name().toUpperCase())
        {
            case "ENVIRONMENTAL":
                return "§a";

            case "MOB":
                return "§c";

            case "BOSS":
                return "§5";

            case "PVP":
                return "§4";

            case "PROJECTILE":
                return "§b";

            case "EFFECT":
                return "§d";

            case "EXPLOSION":
                return "§6";

            default:
                return "§7";
        }
    }

    /**
     * Title-cases the category name word by word. For example, "BOSS" becomes "Boss" and
     * "SOME_THING" becomes "Some Thing".
     */
    private String formatCategory(LastWordsCause cause)
    {
        if (cause == null || cause.getCategory() == null)
        {
            return "Unknown";
        }

        String raw = cause.getCategory()
                .name()
                .toLowerCase()
                .replace("_", " ");

        String[] parts = raw.split(" ");

        StringBuilder builder = new StringBuilder();

        for (String part : parts)
        {
            // Consecutive underscores yield empty pieces after the split; skipping them avoids
            // calling `charAt(0)` on an empty string.
            if (part.isEmpty())
            {
                continue;
            }

            builder.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1))
                    .append(" ");
        }

        // `trim` removes the trailing space added after the last word.
        return builder.toString().trim();
    }

    /**
     * Maps each cause to a display material. Names passed through `material` are looked up at
     * runtime and fall back to a constant. Any cause not listed gets a barrier icon.
     */
    private Material getIcon(LastWordsCause cause)
    {
        switch (cause)
        {
            case CONTACT:
                return Material.CACTUS;
            case CONTACT_CACTUS:
                return Material.CACTUS;
            case CONTACT_BERRY_BUSH:
                return Material.SWEET_BERRIES;
            case FALL:
                return Material.FEATHER;
            case VOID:
                return Material.ENDER_PEARL;

            case LAVA:
                return Material.LAVA_BUCKET;
            case FIRE:
            case FIRE_TICK:
                return Material.FLINT_AND_STEEL;
            case DROWNING:
                return Material.WATER_BUCKET;
            case SUFFOCATION:
                return Material.SAND;
            case LIGHTNING:
                return Material.LIGHTNING_ROD;
            case FREEZE:
                return Material.POWDER_SNOW_BUCKET;
            case HOT_FLOOR:
                return Material.MAGMA_BLOCK;
            case FALLING_BLOCK:
                return Material.ANVIL;
            case FLY_INTO_WALL:
                return Material.ELYTRA;
            case CRAMMING:
                return Material.ARMOR_STAND;
            case DRYOUT:
                return Material.TROPICAL_FISH;
            case SONIC_BOOM:
                return Material.ECHO_SHARD;
            case STARVATION:
                return Material.ROTTEN_FLESH;

            case POISON:
                return Material.SPIDER_EYE;
            case WITHER_EFFECT:
                return Material.WITHER_ROSE;
            case MAGIC:
                return Material.SPLASH_POTION;

            case EXPLOSION:
                return Material.TNT;
            case CREEPER_EXPLOSION:
                return material("CREEPER_HEAD", Material.TNT);
            case TNT_EXPLOSION:
                return Material.TNT;
            case BED_EXPLOSION:
                return Material.RED_BED;
            case RESPAWN_ANCHOR_EXPLOSION:
                return Material.RESPAWN_ANCHOR;

            case ZOMBIE:
                return material("ZOMBIE_SPAWN_EGG", Material.ROTTEN_FLESH);
            case HUSK:
                return material("HUSK_SPAWN_EGG", Material.SAND);
            case DROWNED:
                return material("DROWNED_SPAWN_EGG", Material.TRIDENT);
            case SKELETON:
                return material("SKELETON_SKULL", Material.BONE);
            case STRAY:
                return material("STRAY_SPAWN_EGG", Material.BONE);
            case WITHER_SKELETON:
                return material("WITHER_SKELETON_SKULL", Material.COAL);
            case CREEPER:
                return material("CREEPER_HEAD", Material.GUNPOWDER);
            case SPIDER:
                return material("SPIDER_SPAWN_EGG", Material.STRING);
            case CAVE_SPIDER:
                return material("CAVE_SPIDER_SPAWN_EGG", Material.COBWEB);
            case ENDERMAN:
                return material("ENDERMAN_SPAWN_EGG", Material.ENDER_PEARL);
            case WITCH:
                return material("WITCH_SPAWN_EGG", Material.POTION);
            case SLIME:
                return material("SLIME_SPAWN_EGG", Material.SLIME_BALL);
            case MAGMA_CUBE:
                return material("MAGMA_CUBE_SPAWN_EGG", Material.MAGMA_CREAM);
            case PHANTOM:
                return material("PHANTOM_SPAWN_EGG", Material.PHANTOM_MEMBRANE);
            case SILVERFISH:
                return material("SILVERFISH_SPAWN_EGG", Material.STONE);
            case ENDERMITE:
                return material("ENDERMITE_SPAWN_EGG", Material.ENDER_PEARL);
            case BLAZE:
                return material("BLAZE_SPAWN_EGG", Material.BLAZE_ROD);
            case GHAST:
                return material("GHAST_SPAWN_EGG", Material.GHAST_TEAR);
            case PIGLIN:
                return material("PIGLIN_SPAWN_EGG", Material.GOLD_INGOT);
            case PIGLIN_BRUTE:
                return material("PIGLIN_BRUTE_SPAWN_EGG", Material.GOLDEN_AXE);
            case ZOGLIN:
                return material("ZOGLIN_SPAWN_EGG", Material.ROTTEN_FLESH);
            case HOGLIN:
                return material("HOGLIN_SPAWN_EGG", Material.PORKCHOP);
            case PILLAGER:
                return material("PILLAGER_SPAWN_EGG", Material.CROSSBOW);
            case VINDICATOR:
                return material("VINDICATOR_SPAWN_EGG", Material.IRON_AXE);
            case EVOKER:
                return material("EVOKER_SPAWN_EGG", Material.TOTEM_OF_UNDYING);
            case RAVAGER:
                return material("RAVAGER_SPAWN_EGG", Material.SADDLE);
            case VEX:
                return material("VEX_SPAWN_EGG", Material.IRON_SWORD);
            case WARDEN:
                return material("WARDEN_SPAWN_EGG", Material.SCULK_SENSOR);
            case WITHER:
                return Material.NETHER_STAR;
            case ENDER_DRAGON:
                return material("DRAGON_HEAD", Material.DRAGON_BREATH);
            case ELDER_GUARDIAN:
                return material("ELDER_GUARDIAN_SPAWN_EGG", Material.PRISMARINE_SHARD);
            case GUARDIAN:
                return material("GUARDIAN_SPAWN_EGG", Material.PRISMARINE_CRYSTALS);
            case SHULKER:
                return material("SHULKER_SPAWN_EGG", Material.SHULKER_SHELL);

            case WOLF:
                return material("WOLF_SPAWN_EGG", Material.BONE);
            case BEE:
                return material("BEE_SPAWN_EGG", Material.HONEYCOMB);
            case GOAT:
                return material("GOAT_SPAWN_EGG", Material.GOAT_HORN);
            case LLAMA:
                return material("LLAMA_SPAWN_EGG", Material.LEATHER);
            case POLAR_BEAR:
                return material("POLAR_BEAR_SPAWN_EGG", Material.SNOWBALL);
            case IRON_GOLEM:
                return material("IRON_GOLEM_SPAWN_EGG", Material.IRON_BLOCK);

            case PLAYER_MELEE:
                return Material.DIAMOND_SWORD;
            case PLAYER_BOW:
                return Material.BOW;
            case PLAYER_CROSSBOW:
                return Material.CROSSBOW;
            case PLAYER_TRIDENT:
                return Material.TRIDENT;
            case PLAYER_MAGIC:
                return Material.ENCHANTED_BOOK;
            case PLAYER_EXPLOSION:
                return Material.TNT;

            case PROJECTILE:
                return Material.ARROW;
            case ARROW:
                return Material.ARROW;
            case TRIDENT:
                return Material.TRIDENT;
            case FIREBALL:
                return Material.FIRE_CHARGE;
            case WITHER_SKULL:
                return material("WITHER_SKELETON_SKULL", Material.COAL);

            case ENTITY_ATTACK:
                return Material.IRON_SWORD;
            case ENTITY_SWEEP_ATTACK:
                return Material.DIAMOND_SWORD;
            case CUSTOM:
                return Material.NAME_TAG;

            default:
                return Material.BARRIER;
        }
    }

    /**
     * Looks a material up by name so icons can be named that this server's `Material` may not
     * define. When `matchMaterial` finds nothing, the given fallback is used.
     */
    private Material material(String name, Material fallback)
    {
        Material material = Material.matchMaterial(name);

        if (material == null)
        {
            return fallback;
        }

        return material;
    }

    /**
     * Greedy word wrap: a word moves to a new line when adding it plus a space would exceed
     * `maxLength`. With a limit of 10, "the quick brown fox" gives "the quick" (9) and then "brown
     * fox", since 9 + 1 + 5 = 15 > 10. A single word longer than the limit is never split; it gets
     * a line to itself.
     */
    private List<String> wrap(String text, int maxLength)
    {
        List<String> lines = new ArrayList<>();

        if (text == null || text.isEmpty())
        {
            return lines;
        }

        String[] words = text.split(" ");

        StringBuilder line = new StringBuilder();

        for (String word : words)
        {
            // The `line.length() > 0` test keeps an oversized first word from flushing an empty
            // line.
            if (line.length() > 0 && line.length() + word.length() + 1 > maxLength)
            {
                lines.add(line.toString());

                line = new StringBuilder();
            }

            if (line.length() > 0)
            {
                line.append(" ");
            }

            line.append(word);
        }

        // Flushes the final partial line, which the loop itself never adds.
        if (line.length() > 0)
        {
            lines.add(line.toString());
        }

        return lines;
    }

    /**
     * Groups thousands with the default locale's separator; under an English locale, 1234567
     * becomes "1,234,567".
     */
    private String formatNumber(int amount)
    {
        return String.format("%,d", amount);
    }
}
