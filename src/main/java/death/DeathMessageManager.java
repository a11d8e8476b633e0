/*
 * Picks and formats death messages from the plugin's messages configuration, which stores string
 * lists under "Death-Messages.<cause constant name>". getDeathMessage reads the list for the
 * context's cause, optionally falls back to the UNKNOWN list, chooses one entry at random and
 * passes it through applyPlaceholders. applyPlaceholders fills %...% tokens from the DeathContext
 * and translates & colour codes; DeathListener also calls it for recap and title lines. The add,
 * remove and set methods edit the same lists by 1-based index and save the messages file after
 * each change.
 */
package death;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ghoul.LastWords.Main;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

public class DeathMessageManager {

    private final Main plugin;

    public DeathMessageManager(Main plugin) {
        this.plugin = plugin;
    }

    public String getDeathMessage(DeathContext context) {
        if (context == null || context.getPlayer() == null) {
            return null;
        }

        LastWordsCause cause = context.getLastWordsCause();

        List<String> messages = getMessages(cause);

        // Example: a LAVA death with no usable LAVA entries uses the UNKNOWN list when
        // Settings.Use-Unknown-Fallback is true, which is the default.
        if (messages.isEmpty() && plugin.getConfig().getBoolean("Settings.Use-Unknown-Fallback", true)) {
            messages = getMessages(LastWordsCause.UNKNOWN);
        }

        if (messages.isEmpty()) {
            return null;
        }

        // The list is non-empty here, so nextInt receives a positive bound and returns an index
        // from 0 to size-1.
        String rawMessage = messages.get(ThreadLocalRandom.current().nextInt(messages.size()));

        return applyPlaceholders(rawMessage, context);
    }

    /**
     * Returns a new list with null and blank entries dropped, or an empty list when the config,
     * the path or its entries are missing. A null cause reads the UNKNOWN list. removeMessage and
     * setMessage index the stored, unfiltered list, so their positions can differ from this list's
     * positions when blank entries are stored.
     */
    public List<String> getMessages(LastWordsCause cause) {
        if (cause == null) {
            cause = LastWordsCause.UNKNOWN;
        }

        FileConfiguration messagesConfig = plugin.getMessagesConfig();

        if (messagesConfig == null) {
            return Collections.emptyList();
        }

        String path = "Death-Messages." + cause.name();

        if (!messagesConfig.contains(path)) {
            return Collections.emptyList();
        }

        List<String> messages = messagesConfig.getStringList(path);

        if (messages == null || messages.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> cleaned = new ArrayList<>();

        for (String message : messages) {
            if (message == null || message.trim().isEmpty()) {
                continue;
            }

            cleaned.add(message);
        }

        return cleaned;
    }

    public boolean hasMessages(LastWordsCause cause) {
        return !getMessages(cause).isEmpty();
    }

    public int getMessageCount(LastWordsCause cause) {
        return getMessages(cause).size();
    }

    public void addMessage(LastWordsCause cause, String message) {
        if (cause == null) {
            cause = LastWordsCause.UNKNOWN;
        }

        if (message == null || message.trim().isEmpty()) {
            return;
        }

        FileConfiguration messagesConfig = plugin.getMessagesConfig();

        if (messagesConfig == null) {
            return;
        }

        String path = "Death-Messages." + cause.name();

        // The config's list is copied into a new ArrayList, edited, and then written back with set
        // before saving.
        List<String> messages = new ArrayList<>(messagesConfig.getStringList(path));
        messages.add(message);

        messagesConfig.set(path, messages);
        plugin.saveMessagesFile();
    }

    public boolean removeMessage(LastWordsCause cause, int index) {
        if (cause == null) {
            cause = LastWordsCause.UNKNOWN;
        }

        FileConfiguration messagesConfig = plugin.getMessagesConfig();

        if (messagesConfig == null) {
            return false;
        }

        String path = "Death-Messages." + cause.name();

        List<String> messages = new ArrayList<>(messagesConfig.getStringList(path));
        // Indexes are 1-based: index 1 is the first entry. Zero, negative or past-the-end values
        // return false and save nothing.
        int realIndex = index - 1;

        if (realIndex < 0 || realIndex >= messages.size()) {
            return false;
        }

        messages.remove(realIndex);

        messagesConfig.set(path, messages);
        plugin.saveMessagesFile();

        return true;
    }

    public boolean setMessage(LastWordsCause cause, int index, String newMessage) {
        if (cause == null) {
            cause = LastWordsCause.UNKNOWN;
        }

        if (newMessage == null || newMessage.trim().isEmpty()) {
            return false;
        }

        FileConfiguration messagesConfig = plugin.getMessagesConfig();

        if (messagesConfig == null) {
            return false;
        }

        String path = "Death-Messages." + cause.name();

        List<String> messages = new ArrayList<>(messagesConfig.getStringList(path));
        int realIndex = index - 1;

        if (realIndex < 0 || realIndex >= messages.size()) {
            return false;
        }

        messages.set(realIndex, newMessage);

        messagesConfig.set(path, messages);
        plugin.saveMessagesFile();

        return true;
    }

    /**
     * Turns a null message into an empty string; the context itself must not be null. A player
     * killer's health takes precedence over a mob killer's, and with neither it is "0". %cause%
     * does not match inside %cause_id%, and %x% does not match inside %exact_x%, so the order of
     * the replace calls causes no clashes. Colour codes are translated last, so & codes inside
     * substituted names are translated too.
     */
    public String applyPlaceholders(String message, DeathContext context) {
        if (message == null) {
            return "";
        }

        Location location = context.getLocation();
        String world = context.getWorldName();

        String x = String.valueOf(context.getBlockX());
        String y = String.valueOf(context.getBlockY());
        String z = String.valueOf(context.getBlockZ());

        String killerHealth = "0";

        if (context.getPlayerKiller() != null) {
            killerHealth = formatNumber(context.getPlayerKiller().getHealth());
        } else if (context.getMobKiller() != null) {
            killerHealth = formatNumber(context.getMobKiller().getHealth());
        }

        String result = message
                .replace("%player%", context.getPlayerName())
                .replace("%killer%", context.getKillerName())
                .replace("%mob%", context.getMobName())
                .replace("%weapon%", context.getWeaponName())
                .replace("%cause%", context.getLastWordsCause().getDisplayName())
                .replace("%cause_id%", context.getLastWordsCause().name())
                .replace("%world%", world)
                .replace("%x%", x)
                .replace("%y%", y)
                .replace("%z%", z)
                .replace("%killer_health%", killerHealth);

        // Without a location the %exact_...% tokens are left in the text unchanged.
        if (location != null) {
            result = result
                    .replace("%exact_x%", formatNumber(location.getX()))
                    .replace("%exact_y%", formatNumber(location.getY()))
                    .replace("%exact_z%", formatNumber(location.getZ()));
        }

        return colour(result);
    }

    /**
     * Whole values print with no decimals and others with one decimal in the default locale: 20.0
     * gives "20", -64.0 gives "-64" and 13.5 gives "13.5".
     */
    private String formatNumber(double value) {
        if (value == Math.floor(value)) {
            return String.valueOf((int) value);
        }

        return String.format("%.1f", value);
    }

    private String colour(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
