/*
 * Checks the rule layer directly: matcher entry syntax, item categories, forgiving config parsing,
 * list and field edits written back to the config file, bypasses for creative, fake and operator
 * players, deny wording with its cooldown, and how gated crafts are undone. Tests that need a
 * config first rewrite the whole file through Game.config, which also asserts that the reload
 * reported no error. As a result, no test relies on config left by another. Players come from
 * fresh(), so each test gets a player no earlier test has joined with, and per-player cooldowns do
 * not leak between tests.
 */
package com.velnotix.warbornprofessions;

import static com.velnotix.warbornprofessions.Game.HOST;
import static com.velnotix.warbornprofessions.GateAction.*;
import static com.velnotix.warbornprofessions.ProfessionConfig.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.Test;

class RulesTest {

    /**
     * Counter behind fresh(). It is static, so names stay distinct across every test in the class,
     * all of which share the one HOST.
     */
    static int n;

    static ServerPlayer fresh() {
        // Joins r0, r1 and so on, a new name on each call.
        return HOST.join("r" + n++);
    }

    static GateTarget t(Item item) {
        // Wraps the item in a one-count stack so it can be matched as a gate target.
        return GateTarget.of(new ItemStack(item));
    }

    static boolean m(String entries, GateTarget target) {
        // Parses one entries string and matches it with no never-gate matcher (null). As
        // matcherEntries shows, a single string may hold several entries split by spaces, commas
        // or semicolons, and everything after a ! excludes.
        return Matcher.parse(List.of(entries)).matches(target, null);
    }

    static String in(Category c) {
        // Runs the category over a fixed sample of fourteen items. It returns the ids' paths of
        // the matches in sample order, joined by spaces, so each category check is one string
        // comparison.
        return List.of(IRON_SWORD, IRON_AXE, IRON_PICKAXE, BOW, SHIELD, SHEARS, IRON_CHESTPLATE, BREAD, POTION,
                        WHEAT_SEEDS, OAK_SAPLING, STONE, CHEST, STICK).stream()
                .filter(i -> c.matches(t(i))).map(i -> t(i).id().getPath()).collect(Collectors.joining(" "));
    }

    /**
     * Sends the missing-profession notice for one action to a brand-new player, so no earlier
     * cooldown can hold it back. It returns the text after the "] " name prefix.
     */
    static String say(String id, GateAction action) {
        ServerPlayer p = fresh();
        Gating.notifyMissing(p, byId(id).orElseThrow(), action);
        return Game.last(p);
    }

    @Test
    void matcherEntries() {
        GateTarget stone = t(STONE), log = t(OAK_LOG), sword = t(IRON_SWORD);
        // A bare namespace matches every id in it.
        assertTrue(m("minecraft", stone));
        assertFalse(m("create", stone));
        // Namespace and path compare without regard to case.
        assertTrue(m("MINECRAFT:Stone", stone));
        assertFalse(m("minecraft:stone", log));
        // A * wildcard works with or without a namespace: iron_* alone still matches
        // minecraft:iron_sword.
        assertTrue(m("iron_*", sword));
        assertTrue(m("minecraft:iron_*", sword));
        assertFalse(m("minecraft:iron_*", stone));
        // A target built from a bare id, with no item behind it, still matches by id, which is how
        // spell ids get gated.
        assertTrue(m("irons_spellbooks:*", GateTarget.of(ResourceLocation.parse("irons_spellbooks:fireball"))));
        assertTrue(m("#minecraft:logs", log));
        // A tag entry also checks the target's block: the id here is x:y, not the log's, yet the
        // entry matches through the oak log block.
        assertTrue(m("#minecraft:logs", new GateTarget(ResourceLocation.parse("x:y"), ItemStack.EMPTY, Blocks.OAK_LOG)));
        assertFalse(m("#minecraft:logs", stone));
        // An @ entry names a category.
        assertTrue(m("@Weapon", sword));
        assertTrue(m("minecraft:bread;minecraft:stone,create", stone));
        // The ! exclusion works with or without a following space, and it beats the namespace
        // match.
        assertFalse(m("minecraft !minecraft:stone", stone));
        assertFalse(m("minecraft ! minecraft:stone", stone));
        assertTrue(m("minecraft ! minecraft:stone", log));
        // A null target matches nothing.
        assertFalse(m("minecraft", null));
        // An exclusion alone, an unknown category and a lone ! leave nothing that can match, so
        // the parsed matcher is empty.
        assertTrue(Matcher.parse(List.of("!minecraft:stone", "@nope", "!")).isEmpty());
        // This matcher plays the never-gate list passed as the second argument. It vetoes a broad
        // namespace match for stone but not an entry naming stone exactly.
        Matcher never = Matcher.parse(List.of("minecraft:stone"));
        assertFalse(Matcher.parse(List.of("minecraft")).matches(stone, never));
        assertTrue(Matcher.parse(List.of("minecraft")).matches(log, never));
        assertTrue(Matcher.parse(List.of("minecraft:stone")).matches(stone, never));
    }

    @Test
    void categories() {
        // Gear is the union of weapons, tools and armour. The axe counts as both weapon and tool,
        // while shears are a tool only.
        assertEquals("iron_sword iron_axe iron_pickaxe bow shield shears iron_chestplate", in(Category.GEAR));
        assertEquals("iron_sword iron_axe bow shield", in(Category.WEAPON));
        assertEquals("iron_axe iron_pickaxe shears", in(Category.TOOL));
        assertEquals("iron_chestplate", in(Category.ARMOR));
        // Only the chest is a machine. It is a block but not a building block, while seeds and the
        // sapling count as building blocks.
        assertEquals("chest", in(Category.MACHINE));
        assertEquals("wheat_seeds oak_sapling stone", in(Category.BUILDING));
        assertEquals("wheat_seeds oak_sapling stone chest", in(Category.BLOCK));
        // Item leaves out everything in the sample that places a block: seeds, sapling, stone and
        // chest.
        assertEquals("iron_sword iron_axe iron_pickaxe bow shield shears iron_chestplate bread potion stick",
                in(Category.ITEM));
        assertEquals("bread", in(Category.FOOD));
        assertEquals("potion", in(Category.POTION));
        assertEquals("wheat_seeds oak_sapling", in(Category.SEED));
        // Categories also match a block-state target, not only item stacks.
        assertTrue(Category.MACHINE.matches(GateTarget.of(Blocks.CHEST.defaultBlockState())));
        GateTarget spell = GateTarget.of(ResourceLocation.parse("irons_spellbooks:fireball"));
        // A bare id with no item or block falls in no category. The category key labels any
        // failure.
        for (Category c : Category.values()) assertFalse(c.matches(spell), c.key());
    }

    @Test
    void parsingForgivesAndFallsBack() {
        // Feeds bad input throughout: wrong types, a negative cooldown and limit, a blank message,
        // a padded mixed-case id, a duplicate id, an entry with no id and a bare string. The
        // reload must still succeed, which Game.config asserts.
        Game.config("enabled: {}, opBypassLevel: 'x', messageCooldownTicks: -5, denyMessages: {place: ' ', use: 'U %s'},"
                        + " neverGate: 'minecraft:stone', permits: {tokenName: 'permit', maxProfessions: -2}",
                "{id: ' Miner ', color: 'bold', cost: -3, icon: 'minecraft:iron_pickaxe', place: 'minecraft'},"
                        + " {id: 'miner', name: 'Dup'}, {name: 'Nameless'}, 'junk',"
                        + " {id: 'mage', name: 'Archmage', color: 'light_purple', buyable: false}, {id: 'herb', color: 'pink'}");
        // An object given for enabled falls back to true, a text op level becomes 0, and -5 ticks
        // becomes 0.
        assertTrue(isEnabled());
        assertEquals(0, opBypassLevel());
        assertEquals(0, messageCooldownTicks());
        // A blank place message falls back to the same text as craft, which was never set.
        assertEquals(denyMessage(CRAFT), denyMessage(PLACE));
        assertEquals("U %s", denyMessage(USE));
        // Expected definitions: the id is trimmed and lowercased, a missing name is the id
        // capitalised, pink becomes white, -3 becomes 0, and a missing cost is 1. The second
        // miner, the nameless entry and 'junk' are dropped, and file order is kept.
        assertEquals("[miner Miner white 0 true [minecraft:iron_pickaxe], mage Archmage light_purple 1 false [],"
                + " herb Herb white 1 true []]", professions().stream().map(d -> d.id() + " " + d.display() + " "
                + d.color().getName() + " " + d.cost() + " " + d.buyable() + " " + d.icons()).toList().toString());
        // byId ignores case. The miner's place entry is the whole namespace, but the stone listed
        // in neverGate stays ungated.
        assertTrue(byId("MINER").orElseThrow().gates(PLACE, t(OAK_LOG)));
        assertFalse(byId("miner").orElseThrow().gates(PLACE, t(STONE)));
        // The token name is pluralised with an s, and the -2 limit becomes 0.
        assertEquals("2 permits", permits().tokens(2));
        assertEquals(0, permits().maxProfessions());
        // A blank token name falls back to token and tokens.
        Game.config("permits: {tokenName: ' '}", "");
        assertEquals("1 token, 2 tokens", permits().tokens(1) + ", " + permits().tokens(2));
    }

    @Test
    void gateListEdits() {
        // neverGate keeps odd case, and the place list holds stone twice in different case, to
        // show how edits treat stored text.
        Game.config("neverGate: 'minecraft:Stone minecraft:chest'",
                "{id: 'miner', place: ['minecraft:stone', 'MINECRAFT:STONE', 'minecraft:oak_log']}");
        // Adding splits on commas and semicolons and lowercases new entries. An entry already
        // present (oak_log) is skipped and listed in the message.
        assertEquals("Added minecraft:chest, minecraft:bread to miner.place (skipped: minecraft:oak_log)",
                edit("MINER", PLACE, "minecraft:oak_log, Minecraft:Chest;minecraft:bread", true).message());
        // Removing stone drops both case variants, as rawList below shows.
        assertTrue(edit("miner", PLACE, "minecraft:stone", false).success());
        assertTrue(editNeverGate("minecraft:bread", true).success());
        // The exact chest entry wins over neverGate, and edits take effect without a reload.
        assertTrue(byId("miner").orElseThrow().gates(PLACE, t(CHEST)));
        // The lists survive a reload from disk, so the edits were written. Raw lists keep stored
        // text as is, including Stone's capital.
        assertEquals(Optional.empty(), reload());
        assertEquals(List.of("minecraft:oak_log", "minecraft:chest", "minecraft:bread"), rawList("miner", PLACE));
        assertEquals(List.of("minecraft:Stone", "minecraft:chest", "minecraft:bread"), rawNeverGate());
        // A failing edit returns a message rather than throwing. A string of only separators
        // counts as no entries.
        assertEquals("Already present: minecraft:bread in miner.place", edit("miner", PLACE, "minecraft:bread", true).message());
        assertEquals("Not present: x:y in settings.neverGate", editNeverGate("x:y", false).message());
        assertEquals("No profession 'ghost' in the config.", edit("ghost", PLACE, "x:y", true).message());
        assertEquals("No entries given.", edit("miner", PLACE, " , ", true).message());
    }

    @Test
    void professionAndPermitEdits() throws Exception {
        Game.config("", "{id: 'miner'}");
        // Only known fields can be set. A successful set is written to the file as JSON and
        // updates the live definition at once.
        assertEquals("Unknown field: speed", setProfessionField("miner", "speed", new JsonPrimitive(1)).message());
        assertTrue(setProfessionField("miner", "buyable", new JsonPrimitive(false)).success());
        assertTrue(Files.readString(Game.configFile()).contains("\"buyable\": false"));
        assertFalse(byId("miner").orElseThrow().buyable());
        // The new id is trimmed and lowercased before the duplicate check.
        assertEquals("There is already a profession called miner.", createProfession(" Miner").message());
        assertEquals("Unknown setting: bogus", setPermitSetting("bogus", new JsonPrimitive(1)).message());
        assertTrue(setPermitSetting("tokenName", new JsonPrimitive("permit")).success());
        // After a reload the token name still reads permit, so the setting reached the file.
        assertEquals(Optional.empty(), reload());
        assertEquals("2 permits", permits().tokens(2));
    }

    @Test
    void bypasses() {
        String miner = "{id: 'miner', place: 'minecraft:stone'}";
        Game.config("opBypassLevel: 2", miner);
        ServerPlayer p = fresh(), c = fresh();
        c.setCreative(true);
        ServerPlayer f = new FakePlayer(p.serverLevel(), new GameProfile(UUID.randomUUID(), "fake"));
        // Under these settings creative and fake players pass. blocker returns null when nothing
        // blocks.
        assertNull(Gating.blocker(c, PLACE, t(STONE)));
        assertNull(Gating.blocker(f, PLACE, t(STONE)));
        // Operator level 1 is below the configured 2, so this op is still blocked; at level 2 the
        // op passes.
        HOST.server.setOperator(p.getGameProfile(), 1);
        assertNotNull(Gating.blocker(p, PLACE, t(STONE)));
        HOST.server.setOperator(p.getGameProfile(), 2);
        assertNull(Gating.blocker(p, PLACE, t(STONE)));
        // With both bypass switches off and no op level set, all three players are blocked.
        Game.config("creativeBypass: false, ignoreFakePlayers: false", miner);
        for (ServerPlayer q : List.of(p, c, f)) assertNotNull(Gating.blocker(q, PLACE, t(STONE)));
    }

    @Test
    void wordingAndCooldown() {
        // The general denyMessage covers actions without their own text, and denyMessages
        // overrides it per action.
        Game.config("messageCooldownTicks: 5, denyMessage: 'A %s only.', denyMessages: {use: 'Ask a %s.'}",
                "{id: 'engineer'}, {id: 'miner'}");
        // The template's "A" becomes "An" before Engineer, while "a" stays before Miner.
        assertEquals("An Engineer only.", say("engineer", PLACE));
        assertEquals("Ask a Miner.", say("miner", USE));
        ServerPlayer p = fresh();
        ProfessionDef miner = byId("miner").orElseThrow();
        // The 5-tick cooldown is shared across actions. The place notice right after the use
        // notice is dropped, as is a use notice after 4 ticks; after the fifth tick one more gets
        // through.
        Gating.notifyMissing(p, miner, USE);
        Gating.notifyMissing(p, miner, PLACE);
        Game.tick(4);
        Gating.notifyMissing(p, miner, USE);
        assertEquals(1, p.messages.size());
        Game.tick(1);
        Gating.notifyMissing(p, miner, USE);
        assertEquals(2, p.messages.size());
    }

    @Test
    void craftUndoRules() {
        Game.config("", "{id: 'cook', craft: ['minecraft:bread', 'minecraft:stick']}");
        ServerPlayer p = fresh();
        // For the gated bread, one tick later the grid still holds its inputs with counts
        // unchanged: 1 milk bucket and 3 wheat.
        CraftingMenu m = HOST.craft(p, new ItemStack(BREAD), List.of(new ItemStack(MILK_BUCKET), new ItemStack(WHEAT, 3)), true);
        Game.tick(1);
        assertEquals("[1 minecraft:milk_bucket, 3 minecraft:wheat]", List.of(m.craftSlots.getItem(0), m.craftSlots.getItem(1)).toString());

        // Sticks are taken, then 3 of the 4 carried are used up before the tick. The test expects
        // an empty grid slot, nothing carried and 5 sticks in the first inventory slot.
        m = HOST.craft(p, new ItemStack(STICK, 4), List.of(new ItemStack(OAK_LOG, 2)), true);
        m.resultSlot.set(new ItemStack(STICK, 4));
        m.resultSlot.take(p, m);
        m.getCarried().shrink(3);
        Game.tick(1);
        assertTrue(m.craftSlots.getItem(0).isEmpty());
        assertTrue(m.getCarried().isEmpty());
        assertEquals("5 minecraft:stick", p.getInventory().getItem(0).toString());

        m = HOST.craft(p, new ItemStack(BREAD), List.of(), false);
        // Refused: the gated bread result for a server player, even in a result-container slot
        // outside any menu. Not refused: the menu's first listed slot, a client-side player, or a
        // stone result.
        assertTrue(CraftGating.refusePickup(m.resultSlot, p));
        assertFalse(CraftGating.refusePickup(m.slots.get(0), p));
        assertFalse(CraftGating.refusePickup(m.resultSlot, new LocalPlayer(p.level(), p.getGameProfile())));
        Slot loose = new Slot(new ResultContainer(), 0);
        loose.set(new ItemStack(BREAD));
        assertTrue(CraftGating.refusePickup(loose, p));
        m.resultSlot.set(new ItemStack(STONE));
        assertFalse(CraftGating.refusePickup(m.resultSlot, p));
    }
}
