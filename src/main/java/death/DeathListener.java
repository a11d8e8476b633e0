/*
 * Takes over death messages for the plugin on each player death. It checks config switches and a
 * bypass permission, asks DeathCauseResolver for a DeathContext, picks a custom or vanilla
 * message, records stats, clears the server's own message and sends the chosen one itself. That
 * message goes either to every online player or only to viewers whose player setting allows it. A
 * per-player cooldown map limits how often one player's deaths are broadcast. The dying player
 * then gets a private recap, an optional title and an optional sound, and a webhook embed goes out
 * only when broadcasting was allowed. Every setting is read from the plugin config on each event,
 * so config changes apply at the next death.
 */
package death;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ghoul.LastWords.Main;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final Main plugin;
    private final DeathCauseResolver causeResolver;
    /**
     * Epoch-millisecond time of each player's last allowed broadcast, keyed by UUID.
     * isAntiSpamBlocked reads it, and onPlayerDeath writes it only when a broadcast was allowed,
     * so a blocked death does not restart the cooldown.
     */
    private final Map<UUID, Long> lastDeathBroadcasts = new HashMap<>();

    public DeathListener(Main plugin) {
        this.plugin = plugin;
        this.causeResolver = new DeathCauseResolver();
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!plugin.getConfig().getBoolean("Settings.Enabled", true)) {
            return;
        }

        Player player = event.getEntity();

        if (plugin.getConfig().getBoolean("Settings.Allow-Bypass-Permission", false)
                && player.hasPermission("lastwords.bypass")) {
            return;
        }

        // A null context ends handling before the death message is cleared, so the server's
        // vanilla message is left to show as normal.
        DeathContext context = causeResolver.resolve(player);

        if (context == null) {
            return;
        }

        boolean replaceVanilla = plugin.getConfig().getBoolean("Settings.Replace-Vanilla-Death-Message", true);
        boolean broadcastDeathMessages = plugin.getConfig().getBoolean("Settings.Broadcast-Death-Messages", true);
        // allowBroadcast also decides, further down, whether the cooldown time is stamped and
        // whether the webhook embed is sent.
        boolean allowBroadcast = broadcastDeathMessages && !isAntiSpamBlocked(player);

        String vanillaMessage = event.getDeathMessage();
        String customMessage = plugin.getDeathMessageManager().getDeathMessage(context);

        String finalMessage;

        // getDeathMessage returns null when no configured message exists for the cause (or for the
        // fallback), so the vanilla text is used in that case, and also whenever replacement is
        // switched off.
        if (replaceVanilla && customMessage != null && !customMessage.isBlank()) {
            finalMessage = customMessage;
        } else {
            finalMessage = vanillaMessage;
        }

        if (plugin.getDeathStatsManager() != null) {
            plugin.getDeathStatsManager().recordDeath(
                    player,
                    context.getLastWordsCause(),
                    finalMessage
            );
        }

        // Cleared whether or not a broadcast follows, so a death blocked by the cooldown shows no
        // chat message at all.
        event.setDeathMessage(null);

        if (allowBroadcast && finalMessage != null && !finalMessage.isBlank()) {
            boolean togglesEnabled =
                    plugin.getConfig().getBoolean("Player-Toggles.Death-Messages.Enabled", true);

            // With toggles off or no settings manager present, the message goes to everyone
            // through broadcastMessage.
            if (togglesEnabled && plugin.getPlayerSettingsManager() != null) {
                for (Player viewer : Bukkit.getOnlinePlayers()) {
                    if (!plugin.getPlayerSettingsManager().hasDeathMessagesEnabled(viewer)) {
                        continue;
                    }

                    viewer.sendMessage(finalMessage);
                }
            } else {
                Bukkit.broadcastMessage(finalMessage);
            }
        }

        // Stamped even if finalMessage turned out blank. With a 3 s cooldown: a death at t=0 is
        // broadcast and stamped, a death at t=2000 ms is blocked and the stamp stays 0, and a
        // death at t=3500 ms is allowed.
        if (allowBroadcast) {
            lastDeathBroadcasts.put(player.getUniqueId(), System.currentTimeMillis());
        }

        sendPrivateDeathRecap(context);
        sendDeathTitle(context);
        playDeathSound(player);

        // The webhook gets the raw Bukkit damage cause name rather than the resolved
        // LastWordsCause, and "CUSTOM" when the server holds no last damage event.
        EntityDamageEvent lastDamage = player.getLastDamageCause();
        String discordCause = lastDamage == null
                ? "CUSTOM"
                : lastDamage.getCause().name();

        if (allowBroadcast && plugin.getDiscordWebhookManager() != null) {
            plugin.getDiscordWebhookManager().sendDeathEmbed(
                    player,
                    finalMessage,
                    discordCause,
                    player.getKiller()
            );
        }
    }

    /**
     * Returns true only when anti-spam is on, the cooldown is positive and this player has an
     * earlier stamp younger than the cooldown. A zero or negative cooldown turns the check off.
     */
    private boolean isAntiSpamBlocked(Player player) {
        if (!plugin.getConfig().getBoolean("Anti-Spam.Enabled", true)) {
            return false;
        }

        int cooldownSeconds = plugin.getConfig().getInt("Anti-Spam.Same-Player-Cooldown-Seconds", 3);

        if (cooldownSeconds <= 0) {
            return false;
        }

        Long lastDeath = lastDeathBroadcasts.get(player.getUniqueId());

        if (lastDeath == null) {
            return false;
        }

        long elapsed = System.currentTimeMillis() - lastDeath;
        // The long literal makes the multiplication run in long arithmetic.
        long required = cooldownSeconds * 1000L;

        return elapsed < required;
    }

    /**
     * Both Settings.Private-Death-Recap and Death-Recap.Enabled must be true. Each non-null
     * configured line gets its placeholders filled and is sent only to the dying player, in list
     * order.
     */
    private void sendPrivateDeathRecap(DeathContext context) {
        if (!plugin.getConfig().getBoolean("Settings.Private-Death-Recap", true)) {
            return;
        }

        if (!plugin.getConfig().getBoolean("Death-Recap.Enabled", true)) {
            return;
        }

        Player player = context.getPlayer();
        List<String> recapLines = plugin.getConfig().getStringList("Death-Recap.Message");

        if (recapLines == null || recapLines.isEmpty()) {
            return;
        }

        for (String line : recapLines) {
            if (line == null) {
                continue;
            }

            String parsed = plugin.getDeathMessageManager().applyPlaceholders(line, context);
            player.sendMessage(parsed);
        }
    }

    /**
     * Titles are off unless configured. The fade and stay values are Bukkit title timings in
     * ticks, so the defaults of 10, 40 and 20 come to 0.5 s, 2 s and 1 s at 20 ticks per second.
     */
    private void sendDeathTitle(DeathContext context) {
        if (!plugin.getConfig().getBoolean("Titles.Enabled", false)) {
            return;
        }

        Player player = context.getPlayer();

        String title = plugin.getConfig().getString("Titles.Title", "&cYou Died");
        String subtitle = plugin.getConfig().getString("Titles.Subtitle", "&7%cause%");

        title = plugin.getDeathMessageManager().applyPlaceholders(title, context);
        subtitle = plugin.getDeathMessageManager().applyPlaceholders(subtitle, context);

        int fadeIn = plugin.getConfig().getInt("Titles.Fade-In", 10);
        int stay = plugin.getConfig().getInt("Titles.Stay", 40);
        int fadeOut = plugin.getConfig().getInt("Titles.Fade-Out", 20);

        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    private void playDeathSound(Player player) {
        if (!plugin.getConfig().getBoolean("Sounds.Enabled", false)) {
            return;
        }

        String soundName = plugin.getConfig().getString("Sounds.Death-Sound", "ENTITY_WITHER_DEATH");

        if (soundName == null || soundName.isBlank()) {
            return;
        }

        Sound sound;

        // The name is upper-cased first so "entity_wither_death" also matches. An unknown name
        // logs a warning and no sound is played.
        try {
            sound = Sound.valueOf(soundName.toUpperCase());
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid sound in config.yml: " + soundName);
            return;
        }

        float volume = (float) plugin.getConfig().getDouble("Sounds.Volume", 1.0);
        float pitch = (float) plugin.getConfig().getDouble("Sounds.Pitch", 1.0);

        // Player.playSound plays the sound to this player only, at the spot where they died.
        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
