// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.entity;

public interface AreaEffectCloud extends Entity {

    org.bukkit.projectiles.ProjectileSource getSource();
}
