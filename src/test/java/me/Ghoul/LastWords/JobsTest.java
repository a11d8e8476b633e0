/*
 * Checks each feature of the plugin end to end by starting it through Harness in a fresh temporary
 * folder, typing console lines and searching the printed text with has and hasNot. Console lines
 * such as join, op, as, die, click, inv, chat and tab act for test players, and their output is
 * tagged like "[to Steve]" or "[tab to Steve]", which the expected strings match exactly. Some
 * tests also read the YAML files the plugin saved to check what was persisted. Tests that look at
 * webhook posts or the update check call stop first, since those run as async tasks and are only
 * sure to be printed once stop has waited for them.
 */
package me.Ghoul.LastWords;

import static me.Ghoul.LastWords.Harness.has;
import static me.Ghoul.LastWords.Harness.hasNot;
import static me.Ghoul.LastWords.Harness.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import death.LastWordsCause;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WebStandin;

/** One test for each job of the plugin, driven from the stand-in server's console. */
class JobsTest {

    /**
     * FALL's default message with %player% filled as Steve and &7 turned into a § color code;
     * several tests expect it verbatim.
     */
    private static final String FALL = "§7Steve hit the ground too hard.";

    @TempDir
    Path dir;

    @Test
    void enableCopiesTheFilesAndRegistersTheCommand() throws Exception {
        Harness h = new Harness(dir);
        // The cause count is fixed text here, so it must be changed whenever the number of loaded
        // causes changes.
        has(h.all(), "LASTWORDS", "Loaded 81 death causes.");
        for (String name : List.of("config.yml", "messages.yml", "players.yml")) {
            assertTrue(h.file(name).exists(), name);
        }
        // A default of -1 tells a missing key from a stored zero, so this also proves stats.yml
        // was written with the Total-Deaths key.
        assertEquals(0, h.yaml("stats.yml").getInt("Server.Total-Deaths", -1));
        has(h.run("lastwords causes"), "FALL");
    }

    @Test
    void updateCheckSaysUpToDateOutOfDateOrWarns() throws Exception {
        // Harness's own web server answers 1.0.0 for resource 135578, which this test takes as
        // matching the plugin's version.
        has(new Harness(dir.resolve("same")).stop(), "LastWords§b Is Up To Date!");

        WebStandin newer = new WebStandin(0, Map.of("135578", "2.0.0"), System.out);
        // The settings given to Harness replace the update address it set up, so this run asks the
        // second server, which answers 2.0.0.
        String out = new Harness(dir.resolve("newer"), "Update-Checker.Url", "http://127.0.0.1:" + newer.getPort() + "/?resource=%id%").stop();
        // Stopped only after the Harness run has stopped, because stopping the Harness waits for
        // the async check that still needs this server.
        newer.stop();
        has(out, "LastWords§b Is Out Of Date! Please Update");

        // Nothing normally listens on port 1, so the request fails, updatechecker logs its warning
        // and never calls the consumer, hence neither verdict is printed.
        out = new Harness(dir.resolve("missing"), "Update-Checker.Url", "http://127.0.0.1:1/?resource=%id%").stop();
        has(out, "[WARNING] [LastWords] Unable to check for updates");
        hasNot(out, "Up To Date", "Out Of Date");
    }

    @Test
    void metricsWritesItsConfigBesideTheDataFolder() throws Exception {
        new Harness(dir);
        // bStats keeps its config in plugins/bStats, beside the plugin's data folder rather than
        // inside it.
        YamlConfiguration bstats = YamlConfiguration.loadConfiguration(dir.resolve("plugins/bStats/config.yml").toFile());
        assertTrue(bstats.getBoolean("enabled", false));
        // The empty default makes a missing serverUuid fail the same way as a blank one.
        assertFalse(bstats.getString("serverUuid", "").isEmpty());
    }

    @Test
    void disableLogs() throws Exception {
        // stop returns everything printed since the first start, including what is logged while
        // the plugin is disabled.
        has(new Harness(dir).stop(), "[INFO] [LastWords] LastWords has been disabled.");
    }

    @Test
    void helpForNoUnknownOrHelpArgument() throws Exception {
        Harness h = new Harness(dir);
        // No argument, the help subcommand and an unknown word must all print the same help text.
        for (String line : List.of("lw", "lw help", "lw anything")) {
            has(h.run(line), "§c§lLastWords §7Commands", "§c/lw set <cause> <index> <message>");
        }
    }

    @Test
    void permissionGateRefusesAdminSubcommands() throws Exception {
        Harness h = new Harness(dir);
        // Alex joins but is neither opped nor given a permission, so both admin subcommands must
        // be refused.
        String out = h.run("join Alex", "as Alex lw causes", "as Alex lw editor");
        has(out, "[to Alex] §cYou do not have permission.");
        // CONTACT would come from the causes list and the title from the editor, so their absence
        // shows neither subcommand went on after the refusal.
        hasNot(out, "CONTACT", "LastWords Editor");
    }

    @Test
    void causesListsEveryName() throws Exception {
        String out = new Harness(dir).run("lw causes");
        for (LastWordsCause cause : LastWordsCause.values()) {
            has(out, "§f" + cause.name());
        }
        // Pins the list format: each name in white, separated by a dark-gray comma and a space.
        has(out, "§fCONTACT§8, §fCONTACT_CACTUS§8, ");
    }

    @Test
    void listNumbersMessagesOrExplains() throws Exception {
        Harness h = new Harness(dir);
        // Messages are numbered from 1 and shown with & codes translated, while %player% stays
        // unfilled in a listing.
        has(h.run("lw list FALL"), "§81. §r" + "§7%player% hit the ground too hard.");
        has(h.run("lw list"), "Usage: /lw list <cause>");
        has(h.run("lw list NOPE"), "Unknown death cause: §fNOPE");
    }

    @Test
    void addIsKeptAfterReloadAndRestart() throws Exception {
        Harness h = new Harness(dir);
        h.run("lw add FALL &7%player% tripped");
        // messages.yml keeps the new message with its & codes untranslated, appended after the
        // default one.
        assertEquals(List.of("&7%player% hit the ground too hard.", "&7%player% tripped"),
                h.yaml("messages.yml").getStringList("Death-Messages.FALL"));
        // After reload the added message must still be entry 2, so reload rereads messages.yml.
        has(h.run("lw reload", "lw list FALL"), "2. §r§7%player% tripped");
        // A new server on the same folder shows the change survives a full restart, not only a
        // reload.
        h.server.stop();
        h.start();
        has(h.run("lw list FALL"), "2. §r§7%player% tripped");
    }

    @Test
    void removeTakesTheGivenNumber() throws Exception {
        Harness h = new Harness(dir);
        h.run("lw add FALL second");
        // Indexes are 1-based, so 2 is the message added just before.
        has(h.run("lw remove FALL 2"), "Removed message §f#2");
        assertEquals(List.of("&7%player% hit the ground too hard."), h.yaml("messages.yml").getStringList("Death-Messages.FALL"));
        has(h.run("lw remove FALL two"), "Index must be a number.");
        // After the removal only one message is left, so 2 is out of range; 0 is refused too
        // because numbering starts at 1.
        has(h.run("lw remove FALL 2", "lw remove FALL 0"), "No message found at index §f2", "No message found at index §f0");
    }

    @Test
    void setReplacesTheGivenNumber() throws Exception {
        Harness h = new Harness(dir);
        has(h.run("lw set FALL 1 &7%player% went splat"), "Updated message §f#1");
        assertEquals(List.of("&7%player% went splat"), h.yaml("messages.yml").getStringList("Death-Messages.FALL"));
        has(h.run("lw set FALL one text"), "Index must be a number.");
        // FALL has one message after the set, so index 2 is out of range.
        has(h.run("lw set FALL 2 text"), "No message found at index §f2");
    }

    @Test
    void testShowsAFilledMessageToPlayersOnly() throws Exception {
        Harness h = new Harness(dir);
        // Steve is opped to pass the permission check, and the test message comes back with Steve
        // filled in for %player%.
        has(h.run("join Steve", "op Steve", "as Steve lw test FALL"), "[to Steve] " + FALL);
        // From the console there is no player to fill in, so the command is refused.
        has(h.run("lw test FALL"), "Only players can test death messages.");
    }

    @Test
    void reloadRereadsConfigMessagesPlayersAndDiscord() throws Exception {
        Harness h = new Harness(dir);
        // The files below are edited on disk behind the running plugin; nothing reaches it until
        // lw reload.
        h.run("join Steve", "join Alex");

        YamlConfiguration config = h.yaml("config.yml");
        config.set("Formatting.Reloaded", "&aRead again.");
        config.set("Discord.Enabled", true);
        config.save(h.file("config.yml"));
        YamlConfiguration messages = h.yaml("messages.yml");
        messages.set("Death-Messages.FALL", List.of("&7%player% fell after the reload."));
        messages.save(h.file("messages.yml"));
        YamlConfiguration players = h.yaml("players.yml");
        // Steve's death messages are switched off only in players.yml, so after the reload Steve
        // must not receive Alex's death line.
        players.set("Players." + uuid("Steve") + ".Death-Messages-Enabled", false);
        players.save(h.file("players.yml"));

        has(h.run("lw reload"), "§aRead again.");
        String out = h.run("die Alex FALL");
        has(out, "[to Alex] §7Alex fell after the reload.");
        hasNot(out, "[to Steve]");
        // Discord was off at start and is enabled only in the edited config, so a webhook post
        // proves reload reread the Discord settings.
        has(h.stop(), "[webhook] {", "Alex fell after the reload.");
    }

    @Test
    void toggleKeepsThePlayersChoice() throws Exception {
        Harness h = new Harness(dir);
        // With no argument the toggle hides death messages for Steve, who starts with them shown.
        has(h.run("join Steve", "join Alex", "op Steve", "as Steve lw toggle"), "[to Steve] §8[§cLastWords§8]  §cDeath messages are now hidden.");
        String path = "Players." + uuid("Steve") + ".Death-Messages-Enabled";
        // The default of true means a missing key fails the check instead of passing it.
        assertFalse(h.yaml("players.yml").getBoolean(path, true));
        String out = h.run("die Alex FALL");
        has(out, "[to Alex] §7Alex hit");
        hasNot(out, "[to Steve]");
        h.run("as Steve lw deathmessages on");
        assertTrue(h.yaml("players.yml").getBoolean(path, false));
    }

    @Test
    void tabCompletesSubcommandsCausesAndSwitches() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve");
        // A completion line is the suggestions joined by a comma and space up to a newline, so
        // each check matches the whole list.
        has(h.run("tab Steve lw li"), "[tab to Steve] list\n");
        has(h.run("tab Steve lw list ZO"), "[tab to Steve] ZOMBIE, ZOGLIN\n");
        // The trailing space makes the second argument empty, which matches both on and off.
        has(h.run("tab Steve lw toggle "), "[tab to Steve] on, off\n");
        // causes takes no cause name, so the suggestion list is empty.
        has(h.run("tab Steve lw causes x"), "[tab to Steve] \n");
    }

    @Test
    void deathMessageReplacesTheVanillaLine() throws Exception {
        Harness h = new Harness(dir);
        String out = h.run("join Steve", "join Alex", "die Steve FALL");
        has(out, "[to Steve] " + FALL, "[to Alex] " + FALL);
        // The server's own death line must be replaced, not shown beside the plugin's.
        hasNot(out, "Steve died");
    }

    @Test
    void deathStatsAreCountedAndShownOnTwoPages() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve", "die Steve FALL");
        YamlConfiguration stats = h.yaml("stats.yml");
        assertEquals(1, stats.getInt("Server.Total-Deaths", 0));
        assertEquals(1, stats.getInt("Server.Causes.FALL.Deaths", 0));
        assertEquals("Steve", stats.getString("Server.Causes.FALL.Last-Player"));
        assertEquals(FALL, stats.getString("Server.Causes.FALL.Last-Message"));
        // Only checks that a time was stored, because its value depends on the clock.
        assertFalse(stats.getString("Server.Causes.FALL.Last-Time", "").isEmpty());

        // inv prints each filled slot of the open inventory as slot number, material and display
        // name.
        String page = h.run("as Steve lw stats", "inv Steve");
        has(page, "§8LastWords Death Stats §7(1/2)", "3 FEATHER §a§lFall", "§7Total Deaths: §c1", "§7Most Recent Victim: §fSteve",
                "45 ARROW §ePrevious Page", "53 ARROW §eNext Page", "49 BOOK §c§lServer Death Overview", "§7Total Server Deaths: §c1");
        // Slot 45 is Previous Page; on page 1 it sends a message instead of turning.
        has(h.run("click Steve 45"), "[to Steve] §cYou are already on the first page.");
        // The Unknown entry at slot 35 shows the second page was drawn.
        has(h.run("click Steve 53", "inv Steve"), "(2/2)", "35 BARRIER §7§lUnknown");
        has(h.run("click Steve 53"), "[to Steve] §cYou are already on the last page.");
        has(h.run("click Steve 45", "inv Steve"), "(1/2)");
    }

    @Test
    void recapTitleAndSoundGoToTheDeadPlayer() throws Exception {
        // Titles and sounds are switched on through settings for this test only.
        Harness h = new Harness(dir, "Titles.Enabled", true, "Sounds.Enabled", true);
        String out = h.run("join Steve", "join Alex", "die Steve FALL");
        // The recap places Steve at 0, 64, 0 in world, the spot these tests expect for a joined
        // player.
        has(out, "[to Steve] §cYou died: §fFall §7in §fworld §7at §f0, 64, 0", "[title to Steve] §cYou Died | §7Fall",
                "[sound to Steve] ENTITY_WITHER_DEATH 1.0 1.0");
        // Recap and title go only to the dead player; Alex gets just the death line.
        hasNot(out, "[to Alex] §cYou died", "[title to Alex]");
    }

    @Test
    void discordGetsTheEmbed() throws Exception {
        Harness h = new Harness(dir, "Discord.Enabled", true);
        h.run("join Steve", "die Steve FALL");
        // The payload starts with username and then embeds, and the title and description carry no
        // § codes.
        has(h.stop(), "[webhook] {\"username\":\"LastWords\",\"embeds\":[{\"title\":\"☠ Steve died\",\"description\":\"Steve hit the ground too hard.\"");
    }

    @Test
    void editorMenusLeadToTheCauseMenu() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve", "op Steve");
        // Slot 10 of the main editor is the Environmental category, which leads to the cause menu.
        has(h.run("as Steve lw editor", "inv Steve"), "§8LastWords Editor\n", "10 GRASS_BLOCK §aEnvironmental Deaths");
        has(h.run("click Steve 10", "inv Steve"), "§8LastWords: Environmental\n", "3 GRASS_BLOCK §cFall | §8FALL");
        // A right click on a cause lists its messages in chat and closes the menu, so inv then
        // shows Crafting, the view with no menu open.
        has(h.run("click Steve 3 RIGHT", "inv Steve"), "[to Steve] §81. §r" + "§7%player% hit", "Crafting\n");
        // A shift-left click tests the cause, sending the filled message to Steve.
        has(h.run("as Steve lw editor", "click Steve 10", "click Steve 3 SHIFT_LEFT"), "§7Testing §fFALL§7:", "[to Steve] " + FALL);
        // Slot 49 of the category menu goes back to the main editor.
        has(h.run("as Steve lw editor", "click Steve 10", "click Steve 49", "inv Steve"), "§8LastWords Editor\n");

        // A plain left click opens the message editor for FALL, with messages from slot 10 and the
        // add button at slot 48.
        has(h.run("click Steve 10", "click Steve 3", "inv Steve"), "§8LastWords Edit: FALL\n", "10 PAPER §fMessage #1", "48 LIME_DYE");
        // In the message editor slot 49 tests and keeps the editor open, 50 lists, 45 goes back to
        // the category and 53 closes the menu.
        has(h.run("click Steve 49", "inv Steve"), "[to Steve] " + FALL, "§8LastWords Edit: FALL\n");
        has(h.run("click Steve 50"), "[to Steve] §81. §r");
        has(h.run("click Steve 45", "inv Steve"), "§8LastWords: Environmental\n");
        has(h.run("click Steve 3", "click Steve 53", "inv Steve"), "Crafting\n");
    }

    @Test
    void chatEditAddsReplacesCancelsAndRefusesEmpty() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve", "op Steve", "as Steve lw editor", "click Steve 10", "click Steve 3");
        // Slot 48 closes the menu and waits for Steve's next chat line as the new message.
        has(h.run("click Steve 48", "inv Steve"), "Type the new death message in chat.", "Crafting\n");
        has(h.run("chat Steve &7%player% added", "inv Steve"), "Added new message to §fFALL", "§8LastWords Edit: FALL\n", "11 PAPER §fMessage #2");
        // Clicking message #1 at slot 10 and chatting replaces it in place, leaving the added
        // message second.
        h.run("click Steve 10", "chat Steve &7%player% replaced");
        assertEquals(List.of("&7%player% replaced", "&7%player% added"), h.yaml("messages.yml").getStringList("Death-Messages.FALL"));

        // cancel ends the edit, and the next chat line is ordinary chat again.
        String out = h.run("click Steve 48", "chat Steve cancel", "chat Steve after");
        has(out, "Message editing cancelled.", "<Steve> after");
        // A line of spaces counts as empty: it is refused, the edit menu reopens, and the list
        // keeps its two messages.
        has(h.run("as Steve lw editor", "click Steve 10", "click Steve 3", "click Steve 48", "chat Steve    ", "inv Steve"),
                "Message cannot be empty.", "§8LastWords Edit: FALL\n");
        assertEquals(2, h.yaml("messages.yml").getStringList("Death-Messages.FALL").size());
    }

    @Test
    void confirmRemovalRemovesOnlyOnConfirm() throws Exception {
        Harness h = new Harness(dir);
        // A second message is added from the console first, so message #2 sits at slot 11.
        h.run("join Steve", "op Steve", "lw add FALL second", "as Steve lw editor", "click Steve 10", "click Steve 3");
        // A right click on a message opens a confirmation menu instead of removing it.
        has(h.run("click Steve 11 RIGHT", "inv Steve"), "§8Confirm Removal\n", "11 LIME_DYE §aConfirm Remove | §7Remove message §f#2");
        // Slot 15 backs out without removing; only slot 11 of the confirm menu removes.
        has(h.run("click Steve 15", "inv Steve"), "§8LastWords Edit: FALL\n");
        assertEquals(2, h.yaml("messages.yml").getStringList("Death-Messages.FALL").size());
        has(h.run("click Steve 11 RIGHT", "click Steve 11", "inv Steve"), "Removed message §f#2 §afrom §fFALL", "§8LastWords Edit: FALL\n");
        assertEquals(List.of("&7%player% hit the ground too hard."), h.yaml("messages.yml").getStringList("Death-Messages.FALL"));
    }
}
