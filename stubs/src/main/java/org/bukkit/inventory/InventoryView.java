// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {

    Inventory getTopInventory();

    HumanEntity getPlayer();

    String getTitle();
}
