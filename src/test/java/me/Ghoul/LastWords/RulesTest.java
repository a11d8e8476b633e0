/*
 * Checks the rules beneath the features, each through console lines and the printed output. The
 * first test replaces the death recap with a bare cause=%cause_id% line, so each death prints the
 * resolved cause id, which is matched exactly. The others cover placeholder filling, the fallback
 * for a cause with no messages, the bypass permission, the enable switch and cooldown, the toggle
 * gates, and how the Discord embed follows its settings.
 */
package me.Ghoul.LastWords;

import static me.Ghoul.LastWords.Harness.has;
import static me.Ghoul.LastWords.Harness.hasNot;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on: cause resolution, placeholders, the gates and the webhook payload. */
class RulesTest {

    @TempDir
    Path dir;

    @Test
    void causeResolutionPrefersSubtypesAndFollowsShootersAndSources() throws Exception {
        // With this as the only recap line, the recap Steve gets is just the cause id, ended by
        // the newline the checks include.
        Harness h = new Harness(dir, "Death-Recap.Message", List.of("cause=%cause_id%"));
        // Alex holds a bow throughout, yet the trident case still resolves to PLAYER_TRIDENT, so
        // the projectile rather than the held item decides.
        h.run("join Steve", "join Alex", "hold Alex BOW");
        // Each pair is the die arguments, a damage type then the damager and its shooter or
        // source, and the expected id: a mob gives its own cause, a player attacker a PLAYER_
        // cause, TNT with a player source PLAYER_EXPLOSION, and a projectile without a shooter the
        // projectile itself.
        String[][] cases = {
                {"ENTITY_ATTACK by HUSK", "HUSK"},
                {"ENTITY_ATTACK by DROWNED", "DROWNED"},
                {"ENTITY_ATTACK by ZOMBIE", "ZOMBIE"},
                {"ENTITY_ATTACK by STRAY", "STRAY"},
                {"ENTITY_ATTACK by WITHER_SKELETON", "WITHER_SKELETON"},
                {"ENTITY_ATTACK by CAVE_SPIDER", "CAVE_SPIDER"},
                {"ENTITY_ATTACK by MAGMA_CUBE", "MAGMA_CUBE"},
                {"ENTITY_ATTACK by PIGLIN_BRUTE", "PIGLIN_BRUTE"},
                {"ENTITY_ATTACK by ELDER_GUARDIAN", "ELDER_GUARDIAN"},
                {"ENTITY_ATTACK by Alex", "PLAYER_MELEE"},
                {"PROJECTILE by ARROW from Alex", "PLAYER_BOW"},
                {"PROJECTILE by TRIDENT from Alex", "PLAYER_TRIDENT"},
                {"ENTITY_EXPLOSION by TNT from Alex", "PLAYER_EXPLOSION"},
                {"ENTITY_EXPLOSION by TNT", "TNT_EXPLOSION"},
                {"PROJECTILE by ARROW from SKELETON", "SKELETON"},
                {"PROJECTILE by ARROW", "ARROW"},
                {"PROJECTILE by FIREBALL", "FIREBALL"},
                {"BLOCK_EXPLOSION", "EXPLOSION"},
                {"WITHER", "WITHER_EFFECT"},
                {"CONTACT", "CONTACT"},
        };
        for (String[] c : cases) {
            has(h.run("die Steve " + c[0]), "[to Steve] cause=" + c[1] + "\n");
        }
        // The block at 1, 65, 0 is beside Steve at 0, 64, 0, and decides the contact subtype; the
        // second block replaces the first.
        has(h.run("block 1 65 0 CACTUS", "die Steve CONTACT"), "cause=CONTACT_CACTUS\n");
        has(h.run("block 1 65 0 SWEET_BERRY_BUSH", "die Steve CONTACT"), "cause=CONTACT_BERRY_BUSH\n");
    }

    @Test
    void placeholdersAreFilled() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve", "join Alex", "hold Alex DIAMOND_SWORD &bEdge",
                "lw set PLAYER_MELEE 1 %player%|%killer%|%mob%|%weapon%|%cause%|%cause_id%|%world%|%x%,%y%,%z%|%killer_health%|%exact_y%",
                "lw set ZOMBIE 1 %killer%|%mob%|%weapon%");
        // %weapon% gives the sword's translated custom name, %killer_health% 20, and %y% and
        // %exact_y% 64, while %mob% is Unknown for a player killer.
        has(h.run("die Steve ENTITY_ATTACK by Alex"), "[to Alex] Steve|Alex|Unknown|§bEdge|Player Melee|PLAYER_MELEE|world|0,64,0|20|64\n");
        // For a mob killer, %killer% and %mob% both give the mob's name, and %weapon% gives Fists
        // when it holds nothing.
        has(h.run("die Alex ENTITY_ATTACK by ZOMBIE"), "[to Steve] Zombie|Zombie|Fists\n");
    }

    @Test
    void unknownMessagesAreTheFallbackUnlessTurnedOff() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve", "join Alex", "lw remove FALL 1");
        // With FALL's only message removed, the fallback message is used.
        has(h.run("die Steve FALL"), "[to Alex] §7Steve died.\n");

        h = new Harness(dir.resolve("off"), "Settings.Use-Unknown-Fallback", false);
        h.run("join Steve", "join Alex", "lw remove FALL 1");
        // With the fallback off, the plain vanilla line is shown instead.
        has(h.run("die Steve FALL"), "[to Alex] Steve died\n");
    }

    @Test
    void settingsBypassAndCooldownHoldBackTheMessage() throws Exception {
        Harness h = new Harness(dir, "Settings.Allow-Bypass-Permission", true);
        h.run("join Steve", "join Alex", "perm Alex lastwords.bypass");
        // Alex has lastwords.bypass and bypass is allowed, so Alex's death keeps the vanilla line.
        has(h.run("die Alex FALL"), "[to Steve] Alex died\n");
        has(h.run("die Steve FALL"), "[to Alex] §7Steve hit");
        // A second death straight away falls inside the default same-player cooldown: Alex gets
        // nothing, though Steve's own recap still arrives.
        String again = h.run("die Steve FALL");
        hasNot(again, "[to Alex]", "Steve died");
        has(again, "[to Steve] §cYou died");

        // The cooldown is 0 here so only Settings.Enabled decides.
        h = new Harness(dir.resolve("off"), "Settings.Enabled", false, "Anti-Spam.Same-Player-Cooldown-Seconds", 0);
        has(h.run("join Steve", "join Alex", "die Steve FALL"), "[to Alex] Steve died\n");
        hasNot(h.all(), "§7Steve hit");

        h = new Harness(dir.resolve("cooldown"), "Anti-Spam.Same-Player-Cooldown-Seconds", 1);
        h.run("join Steve", "join Alex", "die Steve FALL");
        // With a 1-second cooldown the death at about 0.7 s is held back and the one at about 1.4
        // s is shown.
        Thread.sleep(700);
        hasNot(h.run("die Steve FALL"), "[to Alex]");
        Thread.sleep(700);
        has(h.run("die Steve FALL"), "[to Alex] §7Steve hit");
    }

    @Test
    void togglesNeedTheirPermissionAndTheSwitch() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve");
        has(h.run("as Steve lw toggle"), "You do not have permission to toggle death messages.");
        h.run("perm Steve lastwords.toggle");
        has(h.run("as Steve lw deathmessages maybe"), "Usage: /lw deathmessages <on|off>");
        has(h.run("as Steve lw deathmessages off"), "Death messages are now hidden.");
        has(h.run("lw toggle"), "Only players can use this command.");

        h = new Harness(dir.resolve("off"), "Player-Toggles.Death-Messages.Enabled", false);
        h.run("join Steve", "join Alex", "op Steve");
        has(h.run("as Steve lw toggle"), "Death message toggles are disabled on this server.");
        // With toggles disabled the off request has no effect, so Steve still sees Alex's death.
        h.run("as Steve lw toggle off");
        has(h.run("die Alex FALL"), "[to Steve] §7Alex hit");
    }

    @Test
    void webhookPayloadFollowsTheEmbedSettings() throws Exception {
        Harness h = new Harness(dir, "Discord.Enabled", true, "Discord.Embed.Show-Killer", false, "Discord.Embed.Show-World", false);
        h.run("join Steve", "join Alex", "join Bob", "hold Alex DIAMOND_SWORD",
                "lw set FALL 1 &7%player% said \"bye\" \\o/", "lw set DROWNING 1 &7%player% sank");
        h.run("die Steve FALL", "die Alex DROWNING", "die Bob ENTITY_ATTACK by Alex");
        String out = h.stop();
        has(out, "\"description\":\"Steve said \\\"bye\\\" \\\\o/\",\"color\":15844367,",
                "\"description\":\"Alex sank\",\"color\":8421504,",
                "{\"name\":\"Cause\",\"value\":\"Entity Attack\",\"inline\":true},{\"name\":\"Weapon\",\"value\":\"Diamond Sword\"");
        // Killer and World fields are switched off, while Cause and Weapon stay.
        hasNot(out, "\"Killer\"", "\"World\"");
    }
}
