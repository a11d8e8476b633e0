// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {

    Material getType();

    void setType(Material type);
}
