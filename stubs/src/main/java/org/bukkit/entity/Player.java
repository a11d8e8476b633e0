// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {

    boolean isOnline();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
