/*
 * Lists the death causes the plugin can name. Each constant carries a display name, used by the
 * %cause% placeholder, and a category. The constant's name serves as the key under Death-Messages
 * in the messages config and as the value of %cause_id%. fromString maps user text to a constant
 * by constant name or by display name, and returns UNKNOWN when nothing matches.
 */
package death;

public enum LastWordsCause {

    CONTACT("Contact", CauseCategory.ENVIRONMENTAL),
    CONTACT_CACTUS("Cactus", CauseCategory.ENVIRONMENTAL),
    CONTACT_BERRY_BUSH("Berry Bush", CauseCategory.ENVIRONMENTAL),
    FALL("Fall", CauseCategory.ENVIRONMENTAL),
    VOID("Void", CauseCategory.ENVIRONMENTAL),
    LAVA("Lava", CauseCategory.ENVIRONMENTAL),
    FIRE("Fire", CauseCategory.ENVIRONMENTAL),
    FIRE_TICK("Burning", CauseCategory.ENVIRONMENTAL),
    DROWNING("Drowning", CauseCategory.ENVIRONMENTAL),
    SUFFOCATION("Suffocation", CauseCategory.ENVIRONMENTAL),
    LIGHTNING("Lightning", CauseCategory.ENVIRONMENTAL),
    FREEZE("Freeze", CauseCategory.ENVIRONMENTAL),
    HOT_FLOOR("Magma Block", CauseCategory.ENVIRONMENTAL),
    FALLING_BLOCK("Falling Block", CauseCategory.ENVIRONMENTAL),
    FLY_INTO_WALL("Elytra Crash", CauseCategory.ENVIRONMENTAL),
    CRAMMING("Entity Cramming", CauseCategory.ENVIRONMENTAL),
    DRYOUT("Dry Out", CauseCategory.ENVIRONMENTAL),
    SONIC_BOOM("Sonic Boom", CauseCategory.ENVIRONMENTAL),

    STARVATION("Starvation", CauseCategory.EFFECT),
    POISON("Poison", CauseCategory.EFFECT),
    WITHER_EFFECT("Wither Effect", CauseCategory.EFFECT),
    MAGIC("Magic", CauseCategory.EFFECT),

    EXPLOSION("Explosion", CauseCategory.EXPLOSION),
    CREEPER_EXPLOSION("Creeper Explosion", CauseCategory.EXPLOSION),
    TNT_EXPLOSION("TNT Explosion", CauseCategory.EXPLOSION),
    BED_EXPLOSION("Bed Explosion", CauseCategory.EXPLOSION),
    RESPAWN_ANCHOR_EXPLOSION("Respawn Anchor Explosion", CauseCategory.EXPLOSION),

    ZOMBIE("Zombie", CauseCategory.MOB),
    HUSK("Husk", CauseCategory.MOB),
    DROWNED("Drowned", CauseCategory.MOB),
    SKELETON("Skeleton", CauseCategory.MOB),
    STRAY("Stray", CauseCategory.MOB),
    WITHER_SKELETON("Wither Skeleton", CauseCategory.MOB),
    CREEPER("Creeper", CauseCategory.MOB),
    SPIDER("Spider", CauseCategory.MOB),
    CAVE_SPIDER("Cave Spider", CauseCategory.MOB),
    ENDERMAN("Enderman", CauseCategory.MOB),
    WITCH("Witch", CauseCategory.MOB),
    SLIME("Slime", CauseCategory.MOB),
    MAGMA_CUBE("Magma Cube", CauseCategory.MOB),
    PHANTOM("Phantom", CauseCategory.MOB),
    SILVERFISH("Silverfish", CauseCategory.MOB),
    ENDERMITE("Endermite", CauseCategory.MOB),
    BLAZE("Blaze", CauseCategory.MOB),
    GHAST("Ghast", CauseCategory.MOB),
    PIGLIN("Piglin", CauseCategory.MOB),
    PIGLIN_BRUTE("Piglin Brute", CauseCategory.MOB),
    ZOGLIN("Zoglin", CauseCategory.MOB),
    HOGLIN("Hoglin", CauseCategory.MOB),
    PILLAGER("Pillager", CauseCategory.MOB),
    VINDICATOR("Vindicator", CauseCategory.MOB),
    EVOKER("Evoker", CauseCategory.MOB),
    RAVAGER("Ravager", CauseCategory.MOB),
    VEX("Vex", CauseCategory.MOB),

    /**
     * The category comes from each constructor argument, not from where a constant sits in the
     * list, so the MOB constants declared after this group are still MOB.
     */
    WARDEN("Warden", CauseCategory.BOSS),
    WITHER("Wither", CauseCategory.BOSS),
    ENDER_DRAGON("Ender Dragon", CauseCategory.BOSS),
    ELDER_GUARDIAN("Elder Guardian", CauseCategory.BOSS),

    GUARDIAN("Guardian", CauseCategory.MOB),
    SHULKER("Shulker", CauseCategory.MOB),
    WOLF("Wolf", CauseCategory.MOB),
    BEE("Bee", CauseCategory.MOB),
    GOAT("Goat", CauseCategory.MOB),
    LLAMA("Llama", CauseCategory.MOB),
    POLAR_BEAR("Polar Bear", CauseCategory.MOB),
    IRON_GOLEM("Iron Golem", CauseCategory.MOB),

    PLAYER_MELEE("Player Melee", CauseCategory.PVP),
    PLAYER_BOW("Player Bow", CauseCategory.PVP),
    PLAYER_CROSSBOW("Player Crossbow", CauseCategory.PVP),
    PLAYER_TRIDENT("Player Trident", CauseCategory.PVP),
    PLAYER_MAGIC("Player Magic", CauseCategory.PVP),
    PLAYER_EXPLOSION("Player Explosion", CauseCategory.PVP),

    PROJECTILE("Projectile", CauseCategory.PROJECTILE),
    ARROW("Arrow", CauseCategory.PROJECTILE),
    TRIDENT("Trident", CauseCategory.PROJECTILE),
    FIREBALL("Fireball", CauseCategory.PROJECTILE),
    WITHER_SKULL("Wither Skull", CauseCategory.PROJECTILE),

    /**
     * These generic attack causes are grouped under the UNKNOWN category.
     */
    ENTITY_ATTACK("Entity Attack", CauseCategory.UNKNOWN),
    ENTITY_SWEEP_ATTACK("Entity Sweep Attack", CauseCategory.UNKNOWN),

    CUSTOM("Custom", CauseCategory.UNKNOWN),
    UNKNOWN("Unknown", CauseCategory.UNKNOWN);

    private final String displayName;
    private final CauseCategory category;

    LastWordsCause(String displayName, CauseCategory category) {
        this.displayName = displayName;
        this.category = category;
    }

    public String getDisplayName() {
        return displayName;
    }

    public CauseCategory getCategory() {
        return category;
    }

    /**
     * Never returns null: null, empty or blank input and any unmatched text all give UNKNOWN.
     * Constants are checked in declaration order, and the first match wins.
     */
    public static LastWordsCause fromString(String input) {
        if (input == null || input.trim().isEmpty()) {
            return UNKNOWN;
        }

        // Normalises to constant-name form: "magma-cube" and "Magma Cube" both become MAGMA_CUBE.
        String formatted = input.trim()
                .toUpperCase()
                .replace(" ", "_")
                .replace("-", "_");

        for (LastWordsCause cause : values()) {
            if (cause.name().equalsIgnoreCase(formatted)) {
                return cause;
            }

            // The display name is compared with the untrimmed input, ignoring case. "Burning"
            // matches FIRE_TICK and "magma block" matches HOT_FLOOR, but " Burning" with a leading
            // space matches neither and falls through to UNKNOWN.
            if (cause.getDisplayName().equalsIgnoreCase(input)) {
                return cause;
            }
        }

        return UNKNOWN;
    }

    /**
     * Coarse grouping of causes, read through getCategory.
     */
    public enum CauseCategory {
        ENVIRONMENTAL,
        EFFECT,
        EXPLOSION,
        MOB,
        BOSS,
        PVP,
        PROJECTILE,
        UNKNOWN
    }
}
