/*
 * Drives the /profession command tree through the shared host and checks exact chat replies, token
 * balances, config file writes, screen opening and completion. Each test starts from ALL with an
 * empty settings fragment; a test that calls config again replaces both parts for the rest of its
 * run. Most players come from fresh with names that never repeat within a run, and run and tail
 * read back what a player was told. A few tests call Permits directly to check results without
 * chat.
 */
package com.velnotix.warbornprofessions;

import static com.velnotix.warbornprofessions.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velnotix.warbornprofessions.client.EditorScreen;
import com.velnotix.warbornprofessions.client.ProfessionScreen;
import com.velnotix.warbornprofessions.net.MenuPayload;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandJobsTest {

    /**
     * Miner costs 2 and gates one crafted item and one placed block; these ids are what gate show
     * and the professions listing print.
     */
    static final String MINER = "{id:miner,name:Miner,color:gold,cost:2,craft:['minecraft:iron_pickaxe'],place:['minecraft:stone']}";
    /**
     * Order matters: menus, errors and completions list miner, smith, alchemist as written here.
     * Smith can't be bought; alchemist costs 1.
     */
    static final String ALL = MINER + ",{id:smith,buyable:false},{id:alchemist,cost:1}";
    /**
     * Naming counter, never reset, so P0, P1 and on stay unique across all tests of one run.
     */
    static int n;

    @BeforeEach
    void reset() {
        config("", ALL);
    }

    /**
     * Level 0 sees only the player branches; level 2 reaches grant, tokens, gate, edit and reload,
     * as the checks below show.
     */
    static ServerPlayer fresh(int level) {
        ServerPlayer p = HOST.join("P" + n++);
        HOST.server.setOperator(p.getGameProfile(), level);
        return p;
    }

    /**
     * Returns the last message the player received after the command, which is its reply when the
     * command sends one.
     */
    static String run(ServerPlayer p, String line) {
        HOST.command(p, line);
        return last(p);
    }

    /**
     * Last k messages with everything through the first "] " cut off, e.g. "[Server] Hi" gives
     * "Hi"; k above the message count throws.
     */
    static List<String> tail(ServerPlayer p, int k) {
        return p.messages.subList(p.messages.size() - k, p.messages.size()).stream().map(l -> l.substring(l.indexOf("] ") + 2)).toList();
    }

    @Test
    void reloadReportsTheNewSettingsOrKeepsTheOldOnes() throws Exception {
        ServerPlayer op = fresh(2);
        Files.writeString(configFile(), "{settings:{enabled:false,permits:{enabled:false}},professions:[" + MINER + "]}");
        // A direct file write takes effect only through reload; the reply reports the profession
        // count and both switches.
        assertEquals("Reloaded warbornprofessions.json: 1 profession(s), gating off, permits off.", run(op, "/profession reload"));
        Files.writeString(configFile(), "{professions:[");
        // A truncated file fails to parse; the reply names the error and the values below show the
        // earlier load stays active.
        assertTrue(run(op, "/profession reload").matches("Reload failed: .+ \\(the previous settings are still active\\)"));
        assertFalse(ProfessionConfig.isEnabled());
        assertEquals(1, ProfessionConfig.professions().size());
    }

    @Test
    void bareCommandOpensTheScreenOrTheChatMenu() {
        HOST.client.setScreen(null);
        // The local player's client has the mod, so the bare command opens the screen; one tick
        // lets the payload arrive.
        HOST.command(HOST.joinLocal("Menu", 0), "/profession");
        tick(1);
        assertInstanceOf(ProfessionScreen.class, HOST.client.screen);
        // A plain client can't show the screen and gets a five-line chat menu instead.
        ServerPlayer p = fresh(0);
        ProfessionData.grant(p, "miner");
        HOST.command(p, "/profession");
        // At 0 tokens Alchemist still offers a buy button; owned, not-for-sale and buyable rows
        // each get their own wording.
        assertEquals(List.of("Professions  You have 0 tokens.", "  Miner  yours  [Give up]", "  Smith  granted by the server",
                "  Alchemist  [Buy for 1 token]", "This server hands out tokens. Ask an admin how to earn one."), tail(p, 5));
        ProfessionData.setTokens(p, 1);
        HOST.command(p, "/profession");
        assertEquals("  Alchemist  [Buy for 1 token]", last(p));
        // With permits off, the buyable Alchemist is shown as granted by the server.
        config("permits:{enabled:false}", ALL);
        ProfessionData.setTokens(p, 0);
        HOST.command(p, "/profession");
        assertEquals("  Alchemist  granted by the server", last(p));
    }

    @Test
    void buyAndAbandonWordEveryOutcomeAndRunTheHooks() {
        // Host.join derives the UUID from the name bytes the same way, so this is the id the
        // {profession}-{uuid} hook expands to for Buyer; listing it in defs makes it a profession
        // the hook can grant.
        String badge = "miner-" + UUID.nameUUIDFromBytes("Buyer".getBytes());
        String defs = "{id:miner,name:Miner,cost:2,onBuy:['profession tokens add {player} 5','profession grant {player} {profession}-{uuid}'],"
                + "onAbandon:['profession tokens remove {player} 3']},{id:smith,buyable:false},{id:alchemist,cost:1},{id:'" + badge + "'}";
        ServerPlayer p = HOST.join("Buyer");
        // The refusals show the switch checks come first: otherwise buy would fail on tokens and
        // abandon on not owning Miner.
        config("permits:{enabled:false,allowAbandon:false}", defs);
        assertEquals("Permits are switched off on this server.", run(p, "/profession buy miner"));
        assertEquals("This server doesn't let you give up a profession.", run(p, "/profession abandon miner"));
        config("permits:{refundOnAbandon:true}", defs);
        assertEquals("There is no profession called digger.", run(p, "/profession buy digger"));
        assertEquals("There is no profession called digger.", run(p, "/profession abandon digger"));
        assertEquals("Smith is granted by the server, not bought.", run(p, "/profession buy smith"));
        assertEquals("A Miner permit costs 2 tokens. You have 1.", retryAfter(p, 1, "/profession buy miner"));
        // With cost 1 the wording turns singular: "1 token".
        assertEquals("An Alchemist permit costs 1 token. You have 0.", retryAfter(p, 0, "/profession buy alchemist"));
        assertEquals("You aren't a Miner.", run(p, "/profession abandon miner"));
        // Buying at exactly the cost leaves 0, then the onBuy hooks add 5 and grant the badge.
        assertEquals("You are now a Miner.", retryAfter(p, 2, "/profession buy miner"));
        assertEquals(5, ProfessionData.tokens(p));
        assertTrue(ProfessionData.has(p, badge));
        assertEquals("You are already a Miner.", run(p, "/profession buy miner"));
        // Refund on: 5 plus 2 back is 7, then onAbandon removes 3, leaving 4.
        assertEquals("You gave up Miner. 2 tokens back.", run(p, "/profession abandon miner"));
        assertEquals(4, ProfessionData.tokens(p));
        // Buyer still holds the badge profession, which is configured, so the limit of 1 is
        // already reached.
        config("permits:{maxProfessions:1}", defs);
        assertEquals("You already have a profession. Give it up first to take another.", run(p, "/profession buy alchemist"));
        ProfessionData.grant(p, "smith");
        config("permits:{maxProfessions:2}", defs);
        // Badge plus Smith make 2, so a limit of 2 refuses a third with other wording.
        assertEquals("You already hold 2 professions, the most this server allows.", run(p, "/profession buy alchemist"));
        // This config doesn't set refundOnAbandon, and the reply carries no refund part.
        assertEquals("You gave up Smith.", run(p, "/profession abandon smith"));
    }

    @Test
    void listShowsHeldProfessionsAndTokensAndOthersOnlyToAdmins() {
        ServerPlayer p = fresh(0), op = fresh(2);
        ProfessionData.grant(p, "miner");
        // gone is not a configured id; the listing still names it, marked as not in the config.
        ProfessionData.grant(p, "gone");
        ProfessionData.setTokens(p, 1);
        String line = run(p, "/profession list");
        assertTrue(line.startsWith(p.getGameProfile().getName() + " professions: ") && line.endsWith(". 1 token unspent."), line);
        assertTrue(line.contains("Miner") && line.contains("gone (not in the config)"), line);
        // An admin naming the player sees exactly the player's own line.
        assertEquals(line, run(op, "/profession list " + p.getGameProfile().getName()));
        // Level 0 has no branch taking a player name, so brigadier rejects the argument.
        assertTrue(run(p, "/profession list " + op.getGameProfile().getName()).startsWith("Unknown or incomplete command"));
    }

    @Test
    void grantAndRevokeTellEachChangedPlayerAndCount() {
        ServerPlayer p = fresh(0), op = fresh(2);
        String name = p.getGameProfile().getName();
        // An unknown id lists the configured ids in config order.
        assertEquals("Unknown profession: digger (have: miner, smith, alchemist)", run(op, "/profession grant " + name + " digger"));
        assertEquals("Granted Miner for 1 player(s).", run(op, "/profession grant " + name + " miner"));
        assertEquals("You are now a Miner.", last(p));
        // Granting a profession already held changes no one, so the count is 0.
        assertEquals("Granted Miner for 0 player(s).", run(op, "/profession grant " + name + " miner"));
        assertEquals("Revoked Miner for 1 player(s).", run(op, "/profession revoke " + name + " miner"));
        assertEquals("Your Miner profession was removed.", last(p));
        assertFalse(ProfessionData.has(p, "miner"));
        assertTrue(run(p, "/profession grant " + name + " miner").startsWith("Unknown or incomplete command"));
    }

    @Test
    void tokensAreBoundedAndNeverGoBelowZero() {
        ServerPlayer p = fresh(0), op = fresh(2);
        String name = p.getGameProfile().getName(), t = "/profession tokens ";
        // Without an amount, add gives 1; the player is told and offered the menu.
        assertEquals("Gave 1 token to " + name + " (now 1).", run(op, t + "add " + name));
        assertEquals("You received 1 token. [Choose a profession]", last(p));
        assertEquals("Gave 4 tokens to " + name + " (now 5).", run(op, t + "add " + name + " 4"));
        assertEquals("Took 1 token from " + name + " (now 4).", run(op, t + "remove " + name));
        // Removal clamps at 0, but the reply still states the requested 10000.
        assertEquals("Took 10000 tokens from " + name + " (now 0).", run(op, t + "remove " + name + " 10000"));
        // The player's last message is still the earlier gift of 4, so removals are not announced
        // to them.
        assertEquals("You received 4 tokens. [Choose a profession]", last(p));
        assertEquals("Set tokens to 7 for " + name + " (now 7).", run(op, t + "set " + name + " 7"));
        assertEquals(name + " has 7 tokens.", run(op, t + "get " + name));
        // Add takes 1 to 10000 and set 0 to 10000; out-of-range amounts fail in argument parsing
        // and leave the balance at 7.
        for (String bad : List.of("add " + name + " 0", "add " + name + " 10001", "set " + name + " -1", "set " + name + " 10001"))
            assertTrue(run(op, t + bad).startsWith("Integer must not be"), bad);
        assertEquals(7, ProfessionData.tokens(p));
        assertEquals("Set tokens to 0 for " + name + " (now 0).", run(op, t + "set " + name + " 0"));
        assertTrue(run(p, t + "get " + name).startsWith("Unknown or incomplete command"));
    }

    @Test
    void professionsListsGateCountsAndPrices() {
        ServerPlayer op = fresh(2);
        HOST.command(op, "/profession professions");
        // Each profession shows only its non-empty gate counts, or "gates nothing", then its price
        // or that it is not for sale.
        assertEquals(List.of("3 profession(s) in warbornprofessions.json:", "  Miner (miner): craft 1, place 1, permit 2 tokens",
                "  Smith (smith): gates nothing, not for sale", "  Alchemist (alchemist): gates nothing, permit 1 token"), tail(op, 4));
        config("", "");
        assertEquals("No professions are defined in warbornprofessions.json.", run(op, "/profession professions"));
    }

    @Test
    void gateAndNeverGateEditsAreWrittenAndTakeEffect() throws Exception {
        ServerPlayer p = fresh(0), op = fresh(2);
        String g = "/profession gate ", ng = "/profession nevergate ";
        assertFalse(HOST.place(p, Blocks.OAK_LOG).isCanceled());
        assertEquals("Added minecraft:oak_log to miner.place", run(op, g + "add miner place minecraft:oak_log"));
        // The edit is written to the config file, and the next place is cancelled without any
        // reload.
        assertTrue(Files.readString(configFile()).contains("minecraft:oak_log"));
        assertTrue(HOST.place(p, Blocks.OAK_LOG).isCanceled());
        HOST.command(op, g + "show miner");
        assertEquals(List.of("Miner blocks these for players without it:", "  craft: minecraft:iron_pickaxe",
                "  place: minecraft:stone, minecraft:oak_log", "  interact: (nothing)", "  use: (nothing)", "  cast: (nothing)"), tail(op, 6));
        assertEquals("Removed minecraft:oak_log from miner.place", run(op, g + "remove miner place minecraft:oak_log"));
        assertFalse(HOST.place(p, Blocks.OAK_LOG).isCanceled());
        assertEquals("Unknown action: dig (craft, place, interact, use, cast)", run(op, g + "add miner dig minecraft:oak_log"));
        // Adds the bare namespace to miner.place; the reply isn't checked, but the chest checks
        // below rely on it, as chest is in no gate list otherwise.
        run(op, g + "add miner place minecraft");
        assertEquals("Added minecraft:chest, minecraft:stone to settings.neverGate", run(op, ng + "add minecraft:chest minecraft:stone"));
        assertEquals("Never gated, whatever any profession lists: minecraft:chest, minecraft:stone", run(op, ng + "show"));
        assertFalse(HOST.place(p, Blocks.CHEST).isCanceled());
        // Stone is also listed by exact id in miner.place and stays cancelled though neverGate
        // names it.
        assertTrue(HOST.place(p, Blocks.STONE).isCanceled());
        assertEquals("Removed minecraft:chest from settings.neverGate", run(op, ng + "remove minecraft:chest"));
        // Once chest leaves neverGate, the namespace entry gates it again.
        assertTrue(HOST.place(p, Blocks.CHEST).isCanceled());
    }

    @Test
    void editOpensTheEditorOnlyForAModdedClient() {
        HOST.client.setScreen(null);
        HOST.command(HOST.joinLocal("Edit", 2), "/profession edit");
        tick(1);
        assertInstanceOf(EditorScreen.class, HOST.client.screen);
        // A plain client at the same level gets a text reply instead of the screen.
        assertTrue(run(fresh(2), "/profession edit").startsWith("The editor needs "));
    }

    @Test
    void completionOffersIdsActionsAndOnlyPermittedBranches() {
        ServerPlayer p = fresh(0), op = fresh(2);
        List<String> ids = List.of("miner", "smith", "alchemist");
        // Every profession-id argument completes to the configured ids in config order.
        for (String head : List.of("buy ", "abandon ", "grant @a ", "revoke @a ", "gate show ", "gate add "))
            assertEquals(ids, HOST.complete(op, "/profession " + head), head);
        assertEquals(List.of("craft", "place", "interact", "use", "cast"), HOST.complete(op, "/profession gate remove miner "));
        assertEquals(List.of("buy", "abandon", "list"), HOST.complete(p, "/profession "));
        // The gate branch is hidden from level 0, so nothing completes inside it.
        assertEquals(List.of(), HOST.complete(p, "/profession gate add miner "));
        // The admin branches are checked as a subset, so their order and any extra branches don't
        // matter.
        assertTrue(HOST.complete(op, "/profession ").containsAll(List.of("grant", "tokens", "gate", "nevergate", "edit", "reload")));
    }

    @Test
    void permitChecksComeInOrderAndOnlyConfiguredProfessionsCount() {
        ServerPlayer p = fresh(0);
        ProfessionData.grant(p, "smith");
        // Smith can't be bought, yet the reply is about ownership, so the owned check comes first.
        assertEquals("You are already a Smith.", Permits.buy(p, "smith").message());
        ProfessionData.revoke(p, "smith");
        ProfessionData.grant(p, "gone");
        ProfessionData.grant(p, "miner");
        // held counts only configured professions: miner counts, gone does not.
        MenuPayload m = Permits.menu(p, false, "", true);
        assertEquals(1, m.held());
        assertEquals(List.of(true, false, false), m.entries().stream().map(MenuPayload.Entry::owned).toList());
        config("permits:{refundOnAbandon:true}", ALL.replace("cost:2", "cost:3"));
        // The refund uses the cost in force when abandoning, 3, though Miner was granted rather
        // than bought.
        assertEquals("You gave up Miner. 3 tokens back.", Permits.abandon(p, "miner").message());
        assertEquals(3, ProfessionData.tokens(p));
    }

    static String retryAfter(ServerPlayer p, int tokens, String line) {
        ProfessionData.setTokens(p, tokens);
        return run(p, line);
    }
}
