/*
 * Sends a Discord webhook embed describing a player's death. reload copies settings from the
 * plugin config into fields, and until it runs `enabled` stays false, so sendDeathEmbed does
 * nothing. sendDeathEmbed snapshots the death into a DeathEmbedData on the calling thread, then
 * hands it to an async scheduler task. That task fills placeholders from the snapshot, builds the
 * JSON by hand with buildPayload, and POSTs it with postJson. The settings fields and the
 * cause-colour map are shared by the reloading thread and the async task.
 */
package Discord;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class DiscordWebhookManager {

    private final JavaPlugin plugin;
    /**
     * Keys are cause names after normaliseCause (upper case, underscores) and values are 24-bit
     * RGB ints. The async task reads this map in buildPayload while reload may clear and refill
     * it.
     */
    private final Map<String, Integer> causeColours = new ConcurrentHashMap<>();

    private boolean enabled;
    private boolean debug;
    private boolean showCoordinates;
    private boolean showWorld;
    private boolean showKiller;
    private boolean showWeapon;
    private boolean playerHeadEnabled;

    private String webhookUrl;
    private String username;
    private String avatarUrl;
    private String titleFormat;
    private String descriptionFormat;
    private String footerFormat;
    private String headUrlFormat;
    /**
     * Used when a cause has no entry in causeColours, and as the fallback for cause entries that
     * fail to parse.
     */
    private int defaultColour;

    public DiscordWebhookManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Missing keys take the defaults given inline. defaultColour is parsed before the cause
     * section because unparsable cause entries fall back to it. For example, the entry `Fire-Tick:
     * "#FF4500"` is stored under FIRE_TICK as 0xFF4500.
     */
    public void reload() {
        FileConfiguration config = plugin.getConfig();

        enabled = config.getBoolean("Discord.Enabled", false);
        debug = config.getBoolean("Discord.Debug", false);
        webhookUrl = config.getString("Discord.Webhook-Url", "");
        username = config.getString("Discord.Username", "LastWords");
        avatarUrl = config.getString("Discord.Avatar-Url", "");

        titleFormat = config.getString("Discord.Embed.Title", "☠ %player% died");
        descriptionFormat = config.getString("Discord.Embed.Description", "%death_message%");
        footerFormat = config.getString("Discord.Embed.Footer", "LastWords");
        defaultColour = parseColour(config.getString("Discord.Embed.Default-Colour", "#808080"), 0x808080);

        showCoordinates = config.getBoolean("Discord.Embed.Show-Coordinates", true);
        showWorld = config.getBoolean("Discord.Embed.Show-World", true);
        showKiller = config.getBoolean("Discord.Embed.Show-Killer", true);
        showWeapon = config.getBoolean("Discord.Embed.Show-Weapon", true);

        playerHeadEnabled = config.getBoolean("Discord.Player-Head.Enabled", true);
        headUrlFormat = config.getString("Discord.Player-Head.Url", "https://mc-heads.net/avatar/%uuid%/100");

        // Clearing first means causes removed from the config no longer keep their old colour.
        causeColours.clear();
        ConfigurationSection colours = config.getConfigurationSection("Discord.Embed.Cause-Colours");
        if (colours != null) {
            for (String cause : colours.getKeys(false)) {
                String value = colours.getString(cause);
                causeColours.put(normaliseCause(cause), parseColour(value, defaultColour));
            }
        }
    }

    /**
     * Returns silently when disabled, when the webhook URL is blank, or when player is null.
     * deathMessage and causeName may be null or blank, and killer may be null.
     */
    public void sendDeathEmbed(Player player, String deathMessage, String causeName, Player killer) {
        if (!enabled) {
            return;
        }

        if (webhookUrl == null || webhookUrl.trim().isEmpty()) {
            return;
        }

        if (player == null) {
            return;
        }

        // All Player, world and inventory reads happen here on the caller's thread, so the async
        // task works only on the snapshot.
        DeathEmbedData data = captureData(player, deathMessage, causeName, killer);

        // Any exception from building or posting is reduced to one warning, with a stack trace
        // only when debug is on. Non-2xx HTTP replies do not throw; postJson logs them itself.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String json = buildPayload(data);
                postJson(json);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to send LastWords Discord webhook. Enable Discord.Debug for details.");
                if (debug) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * A blank message becomes "<name> died.", a blank cause becomes CUSTOM, and with no killer
     * both killer and weapon read "None". The message is stripped of colour codes before use.
     */
    private DeathEmbedData captureData(Player player, String deathMessage, String causeName, Player killer) {
        Location location = player.getLocation();
        World world = location.getWorld();

        String cleanMessage = clean(deathMessage == null || deathMessage.trim().isEmpty()
                ? player.getName() + " died."
                : deathMessage);

        String cause = normaliseCause(causeName == null || causeName.trim().isEmpty() ? "CUSTOM" : causeName);
        String killerName = "None";
        String weapon = "None";

        if (killer != null) {
            killerName = killer.getName();
            weapon = getWeaponName(killer.getInventory().getItemInMainHand());
        }

        // Coordinates are block coordinates. The time string uses the server's default zone in
        // day/month/year order and is taken at capture, not at send.
        return new DeathEmbedData(
                player.getName(),
                player.getUniqueId(),
                cause,
                cleanMessage,
                killerName,
                weapon,
                world == null ? "Unknown" : world.getName(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ(),
                Bukkit.getServer().getName(),
                DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.now())
        );
    }

    /**
     * Each appendJsonField call with comma=true leaves a trailing comma that the next append
     * relies on. Title, description and footer are cut to 256, 4096 and 2048 characters after
     * placeholder substitution. The head URL is not cut.
     */
    private String buildPayload(DeathEmbedData data) {
        // data.cause was normalised in captureData, so it matches keys normalised the same way in
        // reload.
        int colour = causeColours.getOrDefault(data.cause, defaultColour);
        String title = limit(applyPlaceholders(titleFormat, data), 256);
        String description = limit(applyPlaceholders(descriptionFormat, data), 4096);
        String footer = limit(applyPlaceholders(footerFormat, data), 2048);
        String headUrl = applyPlaceholders(headUrlFormat, data);

        StringBuilder json = new StringBuilder();
        json.append('{');

        appendJsonField(json, "username", limit(username, 80), true);

        if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
            appendJsonField(json, "avatar_url", avatarUrl, true);
        }

        json.append("\"embeds\":[{");
        appendJsonField(json, "title", title, true);
        appendJsonField(json, "description", description, true);
        json.append("\"color\":").append(colour).append(',');
        // This is the ISO-8601 instant at send time, which may differ from the %time% placeholder
        // captured at death.
        appendJsonField(json, "timestamp", Instant.now().toString(), true);

        // The thumbnail object is written only when the feature is on and the URL template is
        // non-blank after substitution.
        if (playerHeadEnabled && headUrl != null && !headUrl.trim().isEmpty()) {
            json.append("\"thumbnail\":{");
            appendJsonField(json, "url", headUrl, false);
            json.append("},");
        }

        // The Cause field is always written, so needsComma is true for every later field. Location
        // is the only non-inline field, so it sits on its own row.
        json.append("\"fields\":[");
        boolean needsComma = false;
        needsComma = appendEmbedField(json, "Cause", prettifyCause(data.cause), true, needsComma);
        if (showKiller) {
            needsComma = appendEmbedField(json, "Killer", data.killerName, true, needsComma);
        }
        if (showWeapon) {
            needsComma = appendEmbedField(json, "Weapon", data.weaponName, true, needsComma);
        }
        if (showWorld) {
            needsComma = appendEmbedField(json, "World", data.world, true, needsComma);
        }
        if (showCoordinates) {
            appendEmbedField(json, "Location", "X: " + data.x + "  Y: " + data.y + "  Z: " + data.z, false, needsComma);
        }
        json.append("],");

        // With no footer, the JSON ends in "]," from the fields array; with a footer it ends in
        // "},". Either trailing comma is removed before the embed object and the embeds array are
        // closed.
        if (footer != null && !footer.trim().isEmpty()) {
            json.append("\"footer\":{");
            appendJsonField(json, "text", footer, false);
            json.append("},");
        }

        trimTrailingComma(json);
        json.append("}]}");
        return json.toString();
    }

    /**
     * Both the connect and read timeouts are 8000 ms. getResponseCode completes the exchange. A
     * code outside 200–299 logs the code, and the error body too when debug is on. Malformed URLs
     * and I/O errors propagate to the async task's catch block.
     */
    private void postJson(String json) throws Exception {
        URL url = new URL(webhookUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("User-Agent", "LastWords-Minecraft-Plugin");
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setDoOutput(true);

        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(bytes);
        }

        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            String error = readResponse(connection.getErrorStream());
            plugin.getLogger().warning("Discord webhook returned HTTP " + responseCode + ".");
            if (debug && error != null && !error.isEmpty()) {
                plugin.getLogger().warning(error);
            }
        }

        connection.disconnect();
    }

    /**
     * Lines are joined with no separator. A null stream or any read error yields "".
     */
    private String readResponse(InputStream stream) {
        if (stream == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception ignored) {
            return "";
        }

        return builder.toString();
    }

    /**
     * The template is cleaned of colour codes first, then each token is replaced as plain text.
     * For example, "☠ %player% died" for player Player1 becomes "☠ Player1 died". %cause% gives
     * the prettified name and %cause_raw% the normalised one. The two do not collide, because
     * "%cause_raw%" never contains "%cause%".
     */
    private String applyPlaceholders(String input, DeathEmbedData data) {
        if (input == null) {
            return "";
        }

        return clean(input)
                .replace("%player%", data.playerName)
                .replace("%uuid%", data.uuid.toString())
                .replace("%cause%", prettifyCause(data.cause))
                .replace("%cause_raw%", data.cause)
                .replace("%death_message%", data.deathMessage)
                .replace("%killer%", data.killerName)
                .replace("%weapon%", data.weaponName)
                .replace("%world%", data.world)
                .replace("%x%", String.valueOf(data.x))
                .replace("%y%", String.valueOf(data.y))
                .replace("%z%", String.valueOf(data.z))
                .replace("%server%", data.serverName)
                .replace("%time%", data.time);
    }

    /**
     * Always returns true so callers can carry needsComma forward. A null or blank value is shown
     * as "None". The name is cut to 256 characters and the value to 1024.
     */
    private boolean appendEmbedField(StringBuilder json, String name, String value, boolean inline, boolean needsComma) {
        if (needsComma) {
            json.append(',');
        }

        json.append('{');
        appendJsonField(json, "name", limit(name, 256), true);
        appendJsonField(json, "value", limit(value == null || value.trim().isEmpty() ? "None" : value, 1024), true);
        json.append("\"inline\":").append(inline);
        json.append('}');
        return true;
    }

    /**
     * A null value is written as an empty JSON string. comma=true appends the separator the
     * following element expects.
     */
    private void appendJsonField(StringBuilder json, String key, String value, boolean comma) {
        json.append('"').append(escapeJson(key)).append("\":");
        json.append('"').append(escapeJson(value == null ? "" : value)).append('"');
        if (comma) {
            json.append(',');
        }
    }

    /**
     * Only a single trailing comma is removed.
     */
    private void trimTrailingComma(StringBuilder json) {
        int length = json.length();
        if (length > 0 && json.charAt(length - 1) == ',') {
            json.deleteCharAt(length - 1);
        }
    }

    private String escapeJson(String input) {
        if (input == null) {
            return "";
        }

        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
                case '"' -> escaped.append("\\\"");
                case '\\' -> escaped.append("\\\\");
                case '\b' -> escaped.append("\\b");
                case '\f' -> escaped.append("\\f");
                case '\n' -> escaped.append("\\n");
                case '\r' -> escaped.append("\\r");
                case '\t' -> escaped.append("\\t");
                default -> {
                    if (c < 32) {
                        escaped.append(String.format("\\u%04x", (int) c));
                    } else {
                        escaped.append(c);
                    }
                }
            }
        }
        return escaped.toString();
    }

    /**
     * An empty hand gives "None". A custom display name is used with colours stripped. Otherwise
     * the material name is prettified, so DIAMOND_SWORD becomes "Diamond Sword".
     */
    private String getWeaponName(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "None";
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return clean(meta.getDisplayName());
        }

        return prettifyCause(item.getType().name());
    }

    /**
     * '&' codes are translated to section-sign codes first, so stripColor removes both forms. For
     * example, "&cHello" becomes "Hello".
     */
    private String clean(String input) {
        if (input == null) {
            return "";
        }
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', input));
    }

    /**
     * Hyphens and spaces become underscores, so "fire-tick" and "fire tick" both give FIRE_TICK.
     * Locale.ENGLISH keeps upper-casing the same whatever the server's default locale.
     */
    private String normaliseCause(String cause) {
        if (cause == null) {
            return "UNKNOWN";
        }
        return cause.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ENGLISH);
    }

    /**
     * "ENTITY_ATTACK" becomes "Entity Attack". Runs of underscores collapse because empty parts
     * are skipped. A null cause becomes "Unknown" via normaliseCause's "UNKNOWN", and an input
     * with no letters also gives "Unknown".
     */
    private String prettifyCause(String cause) {
        String normalised = normaliseCause(cause).toLowerCase(Locale.ENGLISH).replace('_', ' ');
        String[] parts = normalised.split(" ");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }

        return builder.length() == 0 ? "Unknown" : builder.toString();
    }

    /**
     * Accepts "#RRGGBB", "0xRRGGBB" or a decimal, masked to 24 bits, so "#FF0000" gives 16711680.
     * Text that parseInt rejects, such as "#FFFFFFFF", which overflows int, returns the fallback.
     */
    private int parseColour(String input, int fallback) {
        if (input == null || input.trim().isEmpty()) {
            return fallback;
        }

        String value = input.trim();
        try {
            if (value.startsWith("#")) {
                return Integer.parseInt(value.substring(1), 16) & 0xFFFFFF;
            }
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return Integer.parseInt(value.substring(2), 16) & 0xFFFFFF;
            }
            return Integer.parseInt(value) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Overlong text keeps maxLength - 3 characters plus "...", so a 300-character title at 256
     * becomes 253 characters + "...". For maxLength of 3 or less it is cut with no ellipsis.
     */
    private String limit(String input, int maxLength) {
        if (input == null) {
            return "";
        }
        if (input.length() <= maxLength) {
            return input;
        }
        if (maxLength <= 3) {
            return input.substring(0, maxLength);
        }
        return input.substring(0, maxLength - 3) + "...";
    }

    /**
     * An immutable snapshot, written once by captureData and only read by the async task.
     */
    private static final class DeathEmbedData {
        private final String playerName;
        private final UUID uuid;
        private final String cause;
        private final String deathMessage;
        private final String killerName;
        private final String weaponName;
        private final String world;
        private final int x;
        private final int y;
        private final int z;
        private final String serverName;
        private final String time;

        private DeathEmbedData(String playerName, UUID uuid, String cause, String deathMessage, String killerName, String weaponName,
                               String world, int x, int y, int z, String serverName, String time) {
            this.playerName = playerName;
            this.uuid = uuid;
            this.cause = cause;
            this.deathMessage = deathMessage;
            this.killerName = killerName;
            this.weaponName = weaponName;
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.serverName = serverName;
            this.time = time;
        }
    }
}
