// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit;

public enum Material {
    AIR,
    ANVIL,
    ARMOR_STAND,
    ARROW,
    BARRIER,
    BLACK_STAINED_GLASS_PANE,
    BLAZE_ROD,
    BONE,
    BOOK,
    BOW,
    CACTUS,
    COAL,
    COBWEB,
    CROSSBOW,
    DIAMOND_SWORD,
    DRAGON_BREATH,
    ECHO_SHARD,
    ELYTRA,
    ENCHANTED_BOOK,
    ENDER_EYE,
    ENDER_PEARL,
    FEATHER,
    FIRE_CHARGE,
    FLINT_AND_STEEL,
    GHAST_TEAR,
    GOAT_HORN,
    GOLDEN_AXE,
    GOLD_INGOT,
    GRASS_BLOCK,
    GUNPOWDER,
    HONEYCOMB,
    IRON_AXE,
    IRON_BLOCK,
    IRON_SWORD,
    LAVA_BUCKET,
    LEATHER,
    LIGHTNING_ROD,
    LIME_DYE,
    MAGMA_BLOCK,
    MAGMA_CREAM,
    NAME_TAG,
    NETHER_STAR,
    PAPER,
    PHANTOM_MEMBRANE,
    PORKCHOP,
    POTION,
    POWDER_SNOW_BUCKET,
    PRISMARINE_CRYSTALS,
    PRISMARINE_SHARD,
    RED_BED,
    RED_DYE,
    RESPAWN_ANCHOR,
    ROTTEN_FLESH,
    SADDLE,
    SAND,
    SCULK_SENSOR,
    SHULKER_SHELL,
    SLIME_BALL,
    SNOWBALL,
    SPIDER_EYE,
    SPLASH_POTION,
    STONE,
    STRING,
    SWEET_BERRIES,
    SWEET_BERRY_BUSH,
    TNT,
    TOTEM_OF_UNDYING,
    TRIDENT,
    TROPICAL_FISH,
    WATER_BUCKET,
    WITHER_ROSE,
    ZOMBIE_HEAD;

    /**
     * Only AIR counts as air here; in Bukkit CAVE_AIR and VOID_AIR are air too, and this stub has
     * neither.
     */
    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        String filtered = name.trim().toUpperCase(java.util.Locale.ENGLISH).replaceAll("^MINECRAFT:", "").replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(filtered)) {
                return material;
            }
        }
        return null;
    }
}
