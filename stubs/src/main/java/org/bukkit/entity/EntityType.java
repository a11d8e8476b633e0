// Stand-in for the Spigot 1.21.1 API (see README): only what the plugin and bStats call.
package org.bukkit.entity;

/**
 * Only these constants exist, so values() and ordinals differ from Bukkit's much longer list.
 */
public enum EntityType {
    PLAYER(Player.class),
    ARROW(Arrow.class),
    TRIDENT(Trident.class),
    FIREBALL(Fireball.class),
    WITHER_SKULL(WitherSkull.class),
    TNT(TNTPrimed.class),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class),
    ZOMBIE(Zombie.class),
    HUSK(Husk.class),
    DROWNED(Drowned.class),
    SKELETON(Skeleton.class),
    STRAY(Stray.class),
    WITHER_SKELETON(WitherSkeleton.class),
    CREEPER(Creeper.class),
    SPIDER(Spider.class),
    CAVE_SPIDER(CaveSpider.class),
    ENDERMAN(Enderman.class),
    WITCH(Witch.class),
    SLIME(Slime.class),
    MAGMA_CUBE(MagmaCube.class),
    PHANTOM(Phantom.class),
    SILVERFISH(Silverfish.class),
    ENDERMITE(Endermite.class),
    BLAZE(Blaze.class),
    GHAST(Ghast.class),
    PIGLIN(Piglin.class),
    PIGLIN_BRUTE(PiglinBrute.class),
    ZOGLIN(Zoglin.class),
    HOGLIN(Hoglin.class),
    PILLAGER(Pillager.class),
    VINDICATOR(Vindicator.class),
    EVOKER(Evoker.class),
    RAVAGER(Ravager.class),
    VEX(Vex.class),
    WARDEN(Warden.class),
    WITHER(Wither.class),
    ENDER_DRAGON(EnderDragon.class),
    ELDER_GUARDIAN(ElderGuardian.class),
    GUARDIAN(Guardian.class),
    SHULKER(Shulker.class),
    WOLF(Wolf.class),
    BEE(Bee.class),
    GOAT(Goat.class),
    LLAMA(Llama.class),
    POLAR_BEAR(PolarBear.class),
    IRON_GOLEM(IronGolem.class);

    private final Class<? extends Entity> clazz;

    EntityType(Class<? extends Entity> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }
}
