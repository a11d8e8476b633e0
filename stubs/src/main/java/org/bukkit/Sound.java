// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit;

public enum Sound {
    ENTITY_WITHER_DEATH
}
