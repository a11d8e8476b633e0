// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity extends CommandSender {

    EntityType getType();

    String getCustomName();

    Location getLocation();

    UUID getUniqueId();

    EntityDamageEvent getLastDamageCause();
}
