// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * Any stored meta counts here, even an empty one; Bukkit reports false when the meta holds
     * nothing.
     */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy, as on a server: changes show only after setItemMeta. Air has none. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new Meta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        // Always true here, even for air, where Bukkit rejects meta that does not fit the
        // material.
        return true;
    }

    private static final class Meta implements ItemMeta {

        private String displayName;
        private List<String> lore;
        private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void addItemFlags(ItemFlag... itemFlags) {
            flags.addAll(List.of(itemFlags));
        }

        @Override
        public Meta clone() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        }
    }
}
