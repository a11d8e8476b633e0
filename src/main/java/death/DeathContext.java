/*
 * Holds a snapshot of one death: the victim, the resolved cause, the raw Bukkit cause, the
 * killers, the weapon and where it happened. The constructor replaces a null cause with UNKNOWN
 * and stores a copy of the given location, and getLocation hands out copies, so callers cannot
 * move the stored position. The name helpers turn these fields into display text, preferring a
 * custom or display name and otherwise a readable form of the enum constant built by
 * formatEnumName.
 */
package death;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class DeathContext {

    private final Player player;
    private final LastWordsCause lastWordsCause;
    private final EntityDamageEvent.DamageCause bukkitCause;

    private final Player playerKiller;
    private final LivingEntity mobKiller;
    private final Entity rawKiller;
    private final ItemStack weapon;
    private final Location location;

    public DeathContext(
            Player player,
            LastWordsCause lastWordsCause,
            EntityDamageEvent.DamageCause bukkitCause,
            Player playerKiller,
            LivingEntity mobKiller,
            Entity rawKiller,
            ItemStack weapon,
            Location location
    ) {
        this.player = player;
        // Substituting UNKNOWN means getLastWordsCause never returns null.
        this.lastWordsCause = lastWordsCause == null ? LastWordsCause.UNKNOWN : lastWordsCause;
        this.bukkitCause = bukkitCause;
        this.playerKiller = playerKiller;
        this.mobKiller = mobKiller;
        this.rawKiller = rawKiller;
        this.weapon = weapon;
        // A null location falls back to the player's current position, which requires a non-null
        // player.
        this.location = location == null ? player.getLocation() : location.clone();
    }

    public Player getPlayer() {
        return player;
    }

    public LastWordsCause getLastWordsCause() {
        return lastWordsCause;
    }

    public EntityDamageEvent.DamageCause getBukkitCause() {
        return bukkitCause;
    }

    public Player getPlayerKiller() {
        return playerKiller;
    }

    public LivingEntity getMobKiller() {
        return mobKiller;
    }

    public Entity getRawKiller() {
        return rawKiller;
    }

    public ItemStack getWeapon() {
        return weapon;
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean hasPlayerKiller() {
        return playerKiller != null;
    }

    public boolean hasMobKiller() {
        return mobKiller != null;
    }

    public boolean hasRawKiller() {
        return rawKiller != null;
    }

    public String getPlayerName() {
        return player.getName();
    }

    /**
     * Picks the first present of player killer, mob killer and raw killer, treating a blank custom
     * name as absent. For example, an unnamed arrow with no living shooter yields "Arrow" from its
     * entity type.
     */
    public String getKillerName() {
        if (playerKiller != null) {
            return playerKiller.getName();
        }

        if (mobKiller != null) {
            String customName = mobKiller.getCustomName();
            if (customName != null && !customName.isBlank()) {
                return customName;
            }

            return formatEnumName(mobKiller.getType().name());
        }

        if (rawKiller != null) {
            String customName = rawKiller.getCustomName();
            if (customName != null && !customName.isBlank()) {
                return customName;
            }

            return formatEnumName(rawKiller.getType().name());
        }

        return "Unknown";
    }

    public String getMobName() {
        if (mobKiller == null) {
            return "Unknown";
        }

        String customName = mobKiller.getCustomName();
        if (customName != null && !customName.isBlank()) {
            return customName;
        }

        return formatEnumName(mobKiller.getType().name());
    }

    public String getWeaponName() {
        // A null or air item is reported as bare hands, which covers mob kills and players with an
        // empty main hand.
        if (weapon == null || weapon.getType().isAir()) {
            return "Fists";
        }

        if (weapon.hasItemMeta()
                && weapon.getItemMeta() != null
                && weapon.getItemMeta().hasDisplayName()) {
            return weapon.getItemMeta().getDisplayName();
        }

        return formatEnumName(weapon.getType().name());
    }

    public String getWorldName() {
        if (location.getWorld() == null) {
            return "Unknown";
        }

        return location.getWorld().getName();
    }

    public int getBlockX() {
        return location.getBlockX();
    }

    public int getBlockY() {
        return location.getBlockY();
    }

    public int getBlockZ() {
        return location.getBlockZ();
    }

    /**
     * Lower-cases the constant, splits it on underscores and capitalises each piece, joining the
     * pieces with single spaces; for example, "WITHER_SKELETON" becomes "Wither Skeleton". Empty
     * pieces from doubled or edge underscores are skipped, so "_A__B" gives "A B".
     */
    private String formatEnumName(String input) {
        if (input == null || input.isBlank()) {
            return "Unknown";
        }

        String[] parts = input.toLowerCase().split("_");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(" ");
            }

            builder.append(Character.toUpperCase(part.charAt(0)));

            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }

        return builder.toString();
    }
}
