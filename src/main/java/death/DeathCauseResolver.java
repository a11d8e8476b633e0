/*
 * Classifies a player's death into a LastWordsCause and bundles it with the killer, weapon and
 * position into a DeathContext. resolve reads the player's last damage event. When that event
 * names a damaging entity, resolveAttacker first traces the damager back to a responsible player
 * or mob, and resolveEntityDamageCause then picks a cause, preferring a player killer, then a mob
 * killer, then the damager's own class, then the Bukkit damage cause. Any other death goes through
 * resolveEnvironmentalCause, which maps the damage cause directly and looks at nearby blocks only
 * for contact damage. The resolver keeps no state between calls.
 */
package death;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Bee;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.ElderGuardian;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Endermite;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Evoker;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Goat;
import org.bukkit.entity.Guardian;
import org.bukkit.entity.Hoglin;
import org.bukkit.entity.Husk;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Piglin;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Pillager;
import org.bukkit.entity.Player;
import org.bukkit.entity.PolarBear;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.Shulker;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Stray;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Trident;
import org.bukkit.entity.Vex;
import org.bukkit.entity.Vindicator;
import org.bukkit.entity.Warden;
import org.bukkit.entity.Witch;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkeleton;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zoglin;
import org.bukkit.entity.Zombie;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class DeathCauseResolver {

    /**
     * Returns null only for a null player. A player with no recorded last damage still gets a
     * context, with cause UNKNOWN and no killers, because resolveEnvironmentalCause turns a null
     * cause into UNKNOWN.
     */
    public DeathContext resolve(Player player) {
        if (player == null) {
            return null;
        }

        EntityDamageEvent lastDamage = player.getLastDamageCause();
        EntityDamageEvent.DamageCause bukkitCause = lastDamage == null ? null : lastDamage.getCause();

        Player playerKiller = null;
        LivingEntity mobKiller = null;
        Entity rawKiller = null;
        ItemStack weapon = null;
        LastWordsCause lastWordsCause;

        // A plain EntityDamageEvent, or none at all, means no entity is blamed, so the killer and
        // weapon fields stay null.
        if (lastDamage instanceof EntityDamageByEntityEvent damageByEntityEvent) {
            Entity damager = damageByEntityEvent.getDamager();

            ResolvedAttacker attacker = resolveAttacker(damager);
            playerKiller = attacker.playerKiller();
            mobKiller = attacker.mobKiller();
            rawKiller = attacker.rawKiller();
            weapon = attacker.weapon();

            // The attacker is resolved first because the cause depends on whether a player or mob
            // was found behind the damager; for example, a skeleton's arrow sets mobKiller to the
            // skeleton and so becomes SKELETON rather than ARROW.
            lastWordsCause = resolveEntityDamageCause(bukkitCause, damager, playerKiller, mobKiller);
        } else {
            lastWordsCause = resolveEnvironmentalCause(player, bukkitCause);
        }

        // The stored location is the player's position at the moment resolve runs, and bukkitCause
        // is passed on unchanged even for entity damage.
        return new DeathContext(
                player,
                lastWordsCause,
                bukkitCause,
                playerKiller,
                mobKiller,
                rawKiller,
                weapon,
                player.getLocation()
        );
    }

    /**
     * The player is used only for CONTACT and may be null, in which case contact damage yields the
     * plain CONTACT.
     */
    private LastWordsCause resolveEnvironmentalCause(Player player, EntityDamageEvent.DamageCause cause) {
        if (cause == null) {
            return LastWordsCause.UNKNOWN;
        }

        return switch (cause) {
            case CONTACT -> resolveContactCause(player);
            case SUFFOCATION -> LastWordsCause.SUFFOCATION;
            case FALL -> LastWordsCause.FALL;
            case FIRE -> LastWordsCause.FIRE;
            case FIRE_TICK -> LastWordsCause.FIRE_TICK;
            case LAVA -> LastWordsCause.LAVA;
            case DROWNING -> LastWordsCause.DROWNING;
            case BLOCK_EXPLOSION, ENTITY_EXPLOSION -> LastWordsCause.EXPLOSION;
            case VOID -> LastWordsCause.VOID;
            case LIGHTNING -> LastWordsCause.LIGHTNING;
            case STARVATION -> LastWordsCause.STARVATION;
            case POISON -> LastWordsCause.POISON;
            case MAGIC -> LastWordsCause.MAGIC;
            case WITHER -> LastWordsCause.WITHER_EFFECT;
            case FALLING_BLOCK -> LastWordsCause.FALLING_BLOCK;
            case CUSTOM -> LastWordsCause.CUSTOM;
            case FLY_INTO_WALL -> LastWordsCause.FLY_INTO_WALL;
            case HOT_FLOOR -> LastWordsCause.HOT_FLOOR;
            case CRAMMING -> LastWordsCause.CRAMMING;
            case DRYOUT -> LastWordsCause.DRYOUT;
            case FREEZE -> LastWordsCause.FREEZE;
            case SONIC_BOOM -> LastWordsCause.SONIC_BOOM;
            // Causes without a case here, such as THORNS, become UNKNOWN, as a null cause does
            // above.
            default -> LastWordsCause.UNKNOWN;
        };
    }

    /**
     * Checks run in a fixed priority: a traced player killer wins, then a mob killer, then the
     * damager's own class for TNT and fireballs with no living owner, then the damage cause.
     * Example: a creeper's blast has mobKiller set to the creeper, so it becomes CREEPER, never
     * EXPLOSION.
     */
    private LastWordsCause resolveEntityDamageCause(
            EntityDamageEvent.DamageCause bukkitCause,
            Entity damager,
            Player playerKiller,
            LivingEntity mobKiller
    ) {
        if (playerKiller != null) {
            return resolvePlayerCause(bukkitCause, damager);
        }

        if (mobKiller != null) {
            return resolveMobCause(mobKiller);
        }

        // Reached only when resolveAttacker found no player or living entity as the TNT's source.
        if (damager instanceof TNTPrimed) {
            return LastWordsCause.TNT_EXPLOSION;
        }

        if (damager instanceof Fireball) {
            return LastWordsCause.FIREBALL;
        }

        if (bukkitCause == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || bukkitCause == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            return LastWordsCause.EXPLOSION;
        }

        // Covers projectiles with no living shooter, such as one whose shooter is a block.
        if (bukkitCause == EntityDamageEvent.DamageCause.PROJECTILE) {
            return resolveProjectileCause(damager);
        }

        // No player is passed here, so contact damage falls back to the generic cause.
        return resolveEnvironmentalCause(null, bukkitCause);
    }

    /**
     * The direct damager decides first, so a player's trident, arrow, fireball, lingering cloud or
     * TNT is named by that object whatever the damage cause. Only after that is the cause checked.
     * A direct hit, whose damager is the player itself, matches none of the type checks and ends
     * as PLAYER_MELEE unless the cause is projectile, magic or explosion.
     */
    private LastWordsCause resolvePlayerCause(EntityDamageEvent.DamageCause bukkitCause, Entity damager) {
        if (damager instanceof Trident) {
            return LastWordsCause.PLAYER_TRIDENT;
        }

        if (damager instanceof Arrow) {
            return LastWordsCause.PLAYER_BOW;
        }

        if (damager instanceof Fireball) {
            return LastWordsCause.PLAYER_MAGIC;
        }

        if (damager instanceof AreaEffectCloud) {
            return LastWordsCause.PLAYER_MAGIC;
        }

        if (damager instanceof TNTPrimed) {
            return LastWordsCause.PLAYER_EXPLOSION;
        }

        // Other player projectiles, for example a thrown snowball or egg, land on the generic
        // PROJECTILE.
        if (bukkitCause == EntityDamageEvent.DamageCause.PROJECTILE) {
            return LastWordsCause.PROJECTILE;
        }

        if (bukkitCause == EntityDamageEvent.DamageCause.MAGIC) {
            return LastWordsCause.PLAYER_MAGIC;
        }

        if (bukkitCause == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION
                || bukkitCause == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            return LastWordsCause.PLAYER_EXPLOSION;
        }

        return LastWordsCause.PLAYER_MELEE;
    }

    /**
     * Handles projectiles whose shooter is neither a player nor a living entity, classifying them
     * by the projectile's own class and falling back to PROJECTILE.
     */
    private LastWordsCause resolveProjectileCause(Entity damager) {
        if (damager instanceof Trident) {
            return LastWordsCause.TRIDENT;
        }

        if (damager instanceof Arrow) {
            return LastWordsCause.ARROW;
        }

        if (damager instanceof Fireball) {
            return LastWordsCause.FIREBALL;
        }

        if (damager.getType() == EntityType.WITHER_SKULL) {
            return LastWordsCause.WITHER_SKULL;
        }

        return LastWordsCause.PROJECTILE;
    }

    /**
     * Scans the 3 by 3 by 3 cube of blocks centred on the player's location, 27 blocks including
     * the player's own. It visits x, then y, then z, each from -1 to 1, and returns on the first
     * cactus or sweet berry bush. Example: a bush at offset (-1, 0, 0) is visited before a cactus
     * at (1, 0, 0), so the result is CONTACT_BERRY_BUSH.
     */
    private LastWordsCause resolveContactCause(Player player) {
        if (player == null) {
            return LastWordsCause.CONTACT;
        }

        Location location = player.getLocation();

        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    // Location.add changes the location it is called on, so each offset works on a
                    // fresh clone; without it, offsets would pile up across iterations.
                    Block block = location.clone().add(x, y, z).getBlock();
                    Material type = block.getType();

                    if (type == Material.CACTUS) {
                        return LastWordsCause.CONTACT_CACTUS;
                    }

                    if (type == Material.SWEET_BERRY_BUSH) {
                        return LastWordsCause.CONTACT_BERRY_BUSH;
                    }
                }
            }
        }

        return LastWordsCause.CONTACT;
    }

    /**
     * Narrower types are tested before the broader types the Bukkit API nests them under. Husk and
     * Drowned are Zombies, CaveSpider is a Spider, MagmaCube is a Slime and ElderGuardian is a
     * Guardian, so moving a broad check above its subtype would hide the subtype. Any living
     * entity not listed falls back to ENTITY_ATTACK.
     */
    private LastWordsCause resolveMobCause(LivingEntity entity) {
        if (entity instanceof Husk) {
            return LastWordsCause.HUSK;
        }

        if (entity instanceof Drowned) {
            return LastWordsCause.DROWNED;
        }

        if (entity instanceof Zombie) {
            return LastWordsCause.ZOMBIE;
        }

        if (entity instanceof Stray) {
            return LastWordsCause.STRAY;
        }

        if (entity instanceof WitherSkeleton) {
            return LastWordsCause.WITHER_SKELETON;
        }

        if (entity instanceof Skeleton) {
            return LastWordsCause.SKELETON;
        }

        if (entity instanceof Creeper) {
            return LastWordsCause.CREEPER;
        }

        if (entity instanceof CaveSpider) {
            return LastWordsCause.CAVE_SPIDER;
        }

        if (entity instanceof Spider) {
            return LastWordsCause.SPIDER;
        }

        if (entity instanceof Enderman) {
            return LastWordsCause.ENDERMAN;
        }

        if (entity instanceof Witch) {
            return LastWordsCause.WITCH;
        }

        if (entity instanceof MagmaCube) {
            return LastWordsCause.MAGMA_CUBE;
        }

        if (entity instanceof Slime) {
            return LastWordsCause.SLIME;
        }

        if (entity instanceof Phantom) {
            return LastWordsCause.PHANTOM;
        }

        if (entity instanceof Silverfish) {
            return LastWordsCause.SILVERFISH;
        }

        if (entity instanceof Endermite) {
            return LastWordsCause.ENDERMITE;
        }

        if (entity instanceof Blaze) {
            return LastWordsCause.BLAZE;
        }

        if (entity instanceof Ghast) {
            return LastWordsCause.GHAST;
        }

        if (entity instanceof PiglinBrute) {
            return LastWordsCause.PIGLIN_BRUTE;
        }

        if (entity instanceof Piglin) {
            return LastWordsCause.PIGLIN;
        }

        if (entity instanceof Zoglin) {
            return LastWordsCause.ZOGLIN;
        }

        if (entity instanceof Hoglin) {
            return LastWordsCause.HOGLIN;
        }

        if (entity instanceof Pillager) {
            return LastWordsCause.PILLAGER;
        }

        if (entity instanceof Vindicator) {
            return LastWordsCause.VINDICATOR;
        }

        if (entity instanceof Evoker) {
            return LastWordsCause.EVOKER;
        }

        if (entity instanceof Ravager) {
            return LastWordsCause.RAVAGER;
        }

        if (entity instanceof Vex) {
            return LastWordsCause.VEX;
        }

        if (entity instanceof Warden) {
            return LastWordsCause.WARDEN;
        }

        if (entity instanceof Wither) {
            return LastWordsCause.WITHER;
        }

        if (entity instanceof EnderDragon) {
            return LastWordsCause.ENDER_DRAGON;
        }

        if (entity instanceof ElderGuardian) {
            return LastWordsCause.ELDER_GUARDIAN;
        }

        if (entity instanceof Guardian) {
            return LastWordsCause.GUARDIAN;
        }

        if (entity instanceof Shulker) {
            return LastWordsCause.SHULKER;
        }

        if (entity instanceof Wolf) {
            return LastWordsCause.WOLF;
        }

        if (entity instanceof Bee) {
            return LastWordsCause.BEE;
        }

        if (entity instanceof Goat) {
            return LastWordsCause.GOAT;
        }

        if (entity instanceof Llama) {
            return LastWordsCause.LLAMA;
        }

        if (entity instanceof PolarBear) {
            return LastWordsCause.POLAR_BEAR;
        }

        if (entity instanceof IronGolem) {
            return LastWordsCause.IRON_GOLEM;
        }

        return LastWordsCause.ENTITY_ATTACK;
    }

    /**
     * Traces the damager to whoever is responsible: a player directly, a projectile's shooter,
     * primed TNT's source, or an area effect cloud's source when that source is a player; any
     * other living damager is its own mob killer. rawKiller is always the damager itself, at most
     * one of playerKiller and mobKiller is set, and weapon is set only together with a player
     * killer.
     */
    private ResolvedAttacker resolveAttacker(Entity damager) {
        if (damager instanceof Player player) {
            // The weapon is whatever the player holds in the main hand when this runs, which for a
            // shot or thrown attack need not be the item that launched it.
            return new ResolvedAttacker(player, null, player, player.getInventory().getItemInMainHand());
        }

        if (damager instanceof Projectile projectile) {
            ProjectileSource source = projectile.getShooter();

            if (source instanceof Player sourcePlayer) {
                return new ResolvedAttacker(sourcePlayer, null, damager, sourcePlayer.getInventory().getItemInMainHand());
            }

            if (source instanceof LivingEntity sourceMob) {
                return new ResolvedAttacker(null, sourceMob, damager, null);
            }

            return new ResolvedAttacker(null, null, damager, null);
        }

        // TNT whose source is missing or not living drops out of this block and reaches the final
        // return, since primed TNT is neither an area effect cloud nor a living entity.
        if (damager instanceof TNTPrimed tnt) {
            Entity source = tnt.getSource();

            if (source instanceof Player sourcePlayer) {
                return new ResolvedAttacker(sourcePlayer, null, damager, sourcePlayer.getInventory().getItemInMainHand());
            }

            if (source instanceof LivingEntity sourceMob) {
                return new ResolvedAttacker(null, sourceMob, damager, null);
            }
        }

        // A cloud from a non-player source is left unattributed and also reaches the final return.
        if (damager instanceof AreaEffectCloud cloud && cloud.getSource() instanceof Player sourcePlayer) {
            return new ResolvedAttacker(sourcePlayer, null, damager, sourcePlayer.getInventory().getItemInMainHand());
        }

        if (damager instanceof LivingEntity livingEntity) {
            return new ResolvedAttacker(null, livingEntity, damager, null);
        }

        return new ResolvedAttacker(null, null, damager, null);
    }

    private record ResolvedAttacker(
            Player playerKiller,
            LivingEntity mobKiller,
            Entity rawKiller,
            ItemStack weapon
    ) {
    }
}
