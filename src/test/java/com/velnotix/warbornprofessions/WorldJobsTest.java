/*
 * Checks gating through the game's own events: placing, right-clicking blocks, air and entities,
 * crafting and spell casting. It also covers boot logging, rereading config at server start,
 * falling back when the file is unreadable, and keeping profession data over respawn and rejoin.
 * Most tests write a config with Game.config, join a new player through fresh() and drive an event
 * through HOST. They then read whether the event was cancelled and what messages the player got.
 */
package com.velnotix.warbornprofessions;

import static com.velnotix.warbornprofessions.Game.HOST;
import static org.junit.jupiter.api.Assertions.*;

import com.velnotix.warbornprofessions.example.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.junit.jupiter.api.Test;

class WorldJobsTest {

    /**
     * Reading HOST inside the capture runs Game's static initialiser, which starts the host, while
     * stderr is redirected. The boot output is only caught if nothing in this class reached Game
     * earlier.
     */
    static final String BOOT_LOG = log(() -> HOST);
    static int n;

    /**
     * Swaps in an auto-flushing capture stream and restores the real stderr in finally, even if
     * run throws.
     */
    static String log(Supplier<?> run) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            run.get();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    static ServerPlayer fresh() {
        return HOST.join("w" + n++);
    }

    @Test
    void startLogsSpellGatingAndServerStartRereadsConfigAndWarnsAboutLegacyFiles() throws Exception {
        // The boot log must report that spell gating was set up.
        assertTrue(BOOT_LOG.contains("Iron's Spells detected"));
        Game.config("messageCooldownTicks: 7", "");
        // The file is changed behind the loaded config. The server-about-to-start event must
        // reread it, giving 9 rather than 7.
        Files.writeString(Game.configFile(), "{settings: {messageCooldownTicks: 9}}");
        Path world = HOST.server.getWorldPath(LevelResource.ROOT).resolve("serverconfig");
        Files.createDirectories(world);
        // Puts a legacy toml both in the world's serverconfig and in the config folder.
        for (Path dir : List.of(world, Game.configFile().getParent()))
            Files.writeString(dir.resolve("warbornprofessions-server.toml"), "");
        String log = log(() -> NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(HOST.server)));
        assertEquals(9, ProfessionConfig.messageCooldownTicks());
        // Three parts means two warnings, one per legacy file, with text after the last. The log
        // is the failure message.
        assertEquals(3, log.split("NO LONGER READ").length, log);
    }

    @Test
    void unreadableFileAtStartFallsBackToBundledDefaults() throws Exception {
        Game.config("messageCooldownTicks: 7", "{id: 'miner', place: 'minecraft:stone'}");
        // A file that fails to parse at load falls back to the bundled defaults: a 40-tick
        // cooldown and no professions. Edits are refused, and the broken text stays on disk.
        Files.writeString(Game.configFile(), "{broken");
        ProfessionConfig.load(Game.configFile().getParent());
        assertTrue(ProfessionConfig.isReady());
        assertEquals(40, ProfessionConfig.messageCooldownTicks());
        assertTrue(ProfessionConfig.professions().isEmpty());
        assertFalse(ProfessionConfig.editNeverGate("create", true).success());
        assertEquals("{broken", Files.readString(Game.configFile()));
    }

    @Test
    void placingNeedsTheProfession() {
        Game.config("", "{id: 'miner', place: 'minecraft:stone'}");
        ServerPlayer p = fresh();
        assertTrue(HOST.place(p, Blocks.STONE).isCanceled());
        // The default deny message names the missing profession.
        assertEquals("You do not have the Miner profession, so you cannot use this.", Game.last(p));
        // The oak log is not gated, and owning miner lets stone through.
        assertFalse(HOST.place(p, Blocks.OAK_LOG).isCanceled());
        ProfessionData.grant(p, "miner");
        assertFalse(HOST.place(p, Blocks.STONE).isCanceled());
    }

    @Test
    void rightClickingABlockGatesTheHeldItemAndTheBlock() {
        // Cooldown 0 lets each distinct denial send its message.
        Game.config("messageCooldownTicks: 0", "{id: 'miner', use: 'minecraft:iron_pickaxe', interact: 'minecraft:chest'}");
        ServerPlayer p = fresh();
        Host.hold(p, new ItemStack(Items.IRON_PICKAXE));
        var e = HOST.click(p, Blocks.STONE);
        // Holding the gated pickaxe denies only the item use. The stone block's own use stays at
        // default.
        assertEquals(List.of(TriState.FALSE, TriState.DEFAULT), List.of(e.getUseItem(), e.getUseBlock()));
        Host.hold(p, ItemStack.EMPTY);
        e = HOST.click(p, Blocks.CHEST);
        // With an empty hand, the gated chest denies only the block use.
        assertEquals(List.of(TriState.DEFAULT, TriState.FALSE), List.of(e.getUseItem(), e.getUseBlock()));
        assertEquals(2, p.messages.size());
        Host.hold(p, new ItemStack(Items.STONE));
        // Holding an ungated item does not get the player into the chest. This repeat chest
        // denial, with no tick in between, adds no message.
        assertEquals(TriState.FALSE, HOST.click(p, Blocks.CHEST).getUseBlock());
        assertEquals(2, p.messages.size());
    }

    @Test
    void rightClickingInTheAirOrAnEntityIsGatedByTheHeldItem() {
        Game.config("", "{id: 'miner', use: 'minecraft:iron_pickaxe'}");
        ServerPlayer p = fresh();
        Host.hold(p, new ItemStack(Items.IRON_PICKAXE));
        // The gated held item cancels both air use and entity interaction, and an ungated one
        // cancels neither.
        assertTrue(HOST.use(p).isCanceled());
        assertTrue(HOST.entity(p).isCanceled());
        Host.hold(p, new ItemStack(Items.STICK));
        assertFalse(HOST.use(p).isCanceled());
        assertFalse(HOST.entity(p).isCanceled());
    }

    @Test
    void gatedCraftsAreEmptiedOrUndone() {
        Game.config("", "{id: 'smith', craft: 'minecraft:iron_pickaxe'}");
        ServerPlayer p = fresh();
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        // With an empty grid, the gated result slot is cleared within one tick.
        CraftingMenu m = HOST.craft(p, pick.copy(), List.of(), false);
        Game.tick(1);
        assertTrue(m.resultSlot.getItem().isEmpty());

        m = HOST.craft(p, pick.copy(), List.of(new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.STICK, 2)), true);
        // The cursor is emptied into the inventory first, so the only stack carried after take is
        // the crafted pickaxe.
        p.getInventory().placeItemBackInInventory(m.getCarried());
        m.setCarried(ItemStack.EMPTY);
        m.resultSlot.set(pick.copy());
        m.resultSlot.take(p, m);
        // The next tick takes the pickaxe back from cursor and inventory and puts the 2 ingots and
        // 2 sticks back into the grid.
        Game.tick(1);
        assertTrue(m.getCarried().isEmpty());
        assertTrue(p.getInventory().getItem(0).isEmpty());
        assertEquals("[2 minecraft:iron_ingot, 2 minecraft:stick]", List.of(m.craftSlots.getItem(0), m.craftSlots.getItem(1)).toString());
    }

    @Test
    void castingAGatedSpellIsCancelled() {
        Game.config("denyMessages: {cast: 'Only a %s casts that.'}", "{id: 'arcanist', cast: 'irons_spellbooks:fireball'}");
        ServerPlayer p = fresh();
        assertTrue(HOST.cast(p, "fireball").isCanceled());
        // The "a" in the per-action cast template becomes "an" before Arcanist, and a spell id not
        // in the cast list is not gated.
        assertEquals("Only an Arcanist casts that.", Game.last(p));
        assertFalse(HOST.cast(p, "irons_spellbooks:heal").isCanceled());
    }

    @Test
    void denyRules() {
        String both = "{id: 'miner', place: 'minecraft:stone'}, {id: 'mason', place: 'minecraft:stone'}";
        // Two professions gate stone, and a long cooldown lets only the first denial speak.
        Game.config("messageCooldownTicks: 1000", both);
        ServerPlayer p = fresh();
        HOST.place(p, Blocks.STONE);
        assertTrue(HOST.place(p, Blocks.STONE).isCanceled());
        assertEquals(1, p.messages.size());
        ProfessionData.grant(p, "mason");
        // Owning either of the two professions is enough to place.
        assertFalse(HOST.place(p, Blocks.STONE).isCanceled());
        ProfessionData.revoke(p, "mason");
        HOST.server.leave(p);
        // After leaving and rejoining under the same name, a denial again leaves exactly one
        // message on the new player object.
        p = HOST.join(p.getGameProfile().getName());
        assertTrue(HOST.place(p, Blocks.STONE).isCanceled());
        assertEquals(1, p.messages.size());
        // enabled false switches gating off entirely.
        Game.config("messageCooldownTicks: 1000, enabled: false", both);
        assertFalse(HOST.place(p, Blocks.STONE).isCanceled());
    }

    @Test
    void professionsAndTokensSurviveDeathAndRejoining() {
        ServerPlayer p = fresh();
        ProfessionData.grant(p, "miner");
        ProfessionData.setTokens(p, 3);
        // Professions and tokens carry over to the respawned player object. They carry over again
        // after leaving and rejoining under the same name.
        ServerPlayer q = HOST.server.respawn(p);
        assertTrue(ProfessionData.has(q, "miner"));
        assertEquals(3, ProfessionData.tokens(q));
        HOST.server.leave(q);
        p = HOST.join(q.getGameProfile().getName());
        assertEquals(List.of("miner"), List.copyOf(ProfessionData.ids(p)));
        assertEquals(3, ProfessionData.tokens(p));
    }
}
